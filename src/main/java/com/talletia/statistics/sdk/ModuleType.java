/*
 * Screen kinds that the view activity parses by exact name from its intent.
 */
package com.talletia.statistics.sdk;

public enum ModuleType
{
  ABOUT, SURVEY;
}

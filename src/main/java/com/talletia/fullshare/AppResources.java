/*
 * Empty final class with no members.
 */
package com.talletia.fullshare;

public final class AppResources {
}

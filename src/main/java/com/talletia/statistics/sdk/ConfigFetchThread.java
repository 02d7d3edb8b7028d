/*
 * Runs the configuration fetch on its own thread, so the fetch and its preference writes stay off
 * the thread that started it.
 */
package com.talletia.statistics.sdk;

class ConfigFetchThread extends Thread
{
  @Override
  public void run()
  {
    StatisticsManager.fetchConfiguration();
  }
}

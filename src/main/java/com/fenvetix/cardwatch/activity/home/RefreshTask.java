/*
 * Runs on the UI thread after onCreateView; it loads the business grid first, then the tag map.
 */
package com.fenvetix.cardwatch.activity.home;

 class RefreshTask implements Runnable
{
  RefreshTask(CardFragment fragment)
  {
    this.fragment=fragment;
  }

  @Override
  public void run()
  {
    this.fragment.loadBusinesses();
    this.fragment.loadTags();
  }
  private final CardFragment fragment;
}

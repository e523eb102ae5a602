package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for support-v7's ActionBarActivity (no registry serves support-v7): the tree's
 * subclasses only need a FragmentActivity with its support fragment manager.
 */
public class ActionBarActivity extends FragmentActivity
{
}

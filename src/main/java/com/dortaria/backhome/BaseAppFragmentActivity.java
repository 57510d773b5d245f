package com.dortaria.backhome;

/**
 * Base of the screens that host fragments (through the frame's fragmentManager).
 */
public abstract class BaseAppFragmentActivity extends BaseAppActivity {
}

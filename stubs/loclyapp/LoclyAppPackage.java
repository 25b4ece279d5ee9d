package loclyapp;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the app's own package of this name. The first commit holds none of its modules,
 * so it registers nothing.
 */
public class LoclyAppPackage implements ReactPackage {}

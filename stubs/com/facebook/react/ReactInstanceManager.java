// Stand-in for React Native's ReactInstanceManager: React Native's runtime can't run on the JVM.
// It keeps the host's packages, which is all that the project reaches through it.
package com.facebook.react;

import java.util.List;

public class ReactInstanceManager {
  private final List<ReactPackage> mPackages;

  public ReactInstanceManager(List<ReactPackage> packages) {
    mPackages = packages;
  }

  public List<ReactPackage> getPackages() {
    return mPackages;
  }
}

// Stand-in for React Native's ReactApplicationContext: React Native's runtime can't run on the JVM.
// Calls on JavaScript modules are handed to the JavaScript stand-in, jsCalls, in the order made:
// each entry is the method's name followed by its arguments, e.g. {"emit", "scanFinished", true}.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
  public final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Object[] call = new Object[args.length + 1];
          call[0] = method.getName();
          System.arraycopy(args, 0, call, 1, args.length);
          jsCalls.add(call);
          return null;
        }));
  }
}

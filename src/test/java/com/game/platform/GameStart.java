package com.game.platform;


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.taldatec.abroad.spirit.SpiritBean;
import com.taltevel.helper.PluginInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import standin.GameServer;

/**
 * The game's start under Robolectric (README): opens the game activity and plays the script's part, calling the
 * Platform methods named on the command line in order, each as name or name:arg1,arg2,... (tap:text taps what
 * the player sees with that text, tag or id name; type:tag=text types into a field; typeCode:tag types the code the
 * game server mailed last; sdk:method:arg1,arg2,... calls the channel SDK as the game's Java code does); with no names it does what the game does first, initSDK then login. After each call it prints the cc.* answers,
 * the toasts, the analytics events, the shown WebViews' addresses and the screen's text, and at the end writes target/game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        // the game's account and pay server, on 127.0.0.1
        String calls = System.getProperty("game.calls", "");
        // Started before the game opens, so the SDK's first requests find it.
        GameServer server = GameServer.start();
        System.out.println("game server stand-in: " + server.hostAndPort());
        // Resets the SDK singletons left over from an earlier run in the same JVM.
        GameHost host = new GameHost();
        // the device has the Facebook app, whose part the Facebook stand-ins play (a share needs it)
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        Activity game = host.openGame();
        // Lets the start-up's asynchronous work finish before the first screen is printed.
        host.settle(3000);
        System.out.println("screen:\n" + host.screenText());
        for (String call : calls.isEmpty() ? new String[]{"initSDK", "login"} : calls.split("\n")) {
            System.out.println("> " + call);
            Object value = null;
            if (call.startsWith("tap:")) {
                host.tap(call.substring(4));
            } else if (call.startsWith("type:")) {
                // Splits on the first '=', so the text may contain '='. A call without '=' throws
                // ArrayIndexOutOfBoundsException.
                String[] field = call.substring(5).split("=", 2);
                host.type(field[0], field[1]);
            } else if (call.startsWith("typeCode:")) {
                // the player reads the mail
                host.type(call.substring(9), server.lastVerificationCode());
            } else if (call.startsWith("sdk:")) {
                value = sdk(call.substring(4), game);
            } else {
                value = call(call);
            }
            if (value != null) {
                System.out.println("returned: " + value);
            }
            // Each call gets up to 10 s for its requests and callbacks before the output is
            // printed.
            host.settle(10000);
            System.out.print(host.newAnswers());
            System.out.print(host.newNotes());
            System.out.println("screen:\n" + host.screenText());
        }
        File png = new File("target/game.png");
        host.screenshot(png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static Object call(String call) throws Exception {
        String name = call.contains(":") ? call.substring(0, call.indexOf(':')) : call;
        // The limit -1 keeps trailing empty arguments: "x:a,,b" gives three, and "x:" gives one
        // empty argument.
        String[] args = call.contains(":") ? call.substring(call.indexOf(':') + 1).split(",", -1) : new String[0];
        for (Method method : Platform.class.getMethods()) {
            // Matches by name and count only. Among same-count overloads, the first in getMethods
            // order wins, and that order is unspecified.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are converted. Every other parameter gets the text as a
                    // String.
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                // Platform's methods are static, so there is no target.
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no Platform method " + name + " with " + args.length + " argument(s): " + Arrays.toString(args));
    }

    /**
     * Calls a public method of PluginInterface.getInstance(), method:arg1,arg2,... as the game's Java code would: the
     * game activity for an Activity or Context, a listener that prints its callbacks, key=value;key=value for a Map
     * or Bundle, a SpiritBean from its five fields in order; the last argument takes the rest of the line.
     */
    private static Object sdk(String call, Activity game) throws Exception {
        String name = call.contains(":") ? call.substring(0, call.indexOf(':')) : call;
        String rest = call.contains(":") ? call.substring(call.indexOf(':') + 1) : "";
        for (Method method : PluginInterface.class.getMethods()) {
            int typed = 0;
            for (Class<?> type : method.getParameterTypes()) {
                // Counts the text arguments a method takes. (Activity, String, listener) needs 1
                // and (Context, SpiritBean, int) needs 6. Map is an interface but is read from
                // text.
                typed += type == SpiritBean.class ? 5 : Context.class.isAssignableFrom(type) || type.isInterface() && type != Map.class ? 0 : 1;
            }
            // The limit makes the last argument take the rest, commas included. Too few commas
            // give a shorter array, and that method is skipped.
            String[] args = typed == 0 ? new String[0] : rest.split(",", typed);
            if (!method.getName().equals(name) || args.length != typed) {
                continue;
            }
            Object[] values = new Object[method.getParameterCount()];
            int next = 0;
            for (int i = 0; i < values.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                if (Context.class.isAssignableFrom(type)) {
                    values[i] = game;
                } else if (type == SpiritBean.class) {
                    SpiritBean bean = new SpiritBean();
                    // One argument per declared field. typed counts five, so this matches only
                    // while SpiritBean declares five String fields.
                    for (Field field : SpiritBean.class.getDeclaredFields()) {
                        field.setAccessible(true);
                        field.set(bean, args[next++]);
                    }
                    values[i] = bean;
                } else if (type == Map.class || type == Bundle.class) {
                    Map<String, String> map = new HashMap<>();
                    Bundle bundle = new Bundle();
                    // Pairs split on ';', and each key from its value on the first '='. A pair
                    // without '=' is dropped.
                    for (String pair : args[next++].split(";")) {
                        String[] entry = pair.split("=", 2);
                        if (entry.length == 2) {
                            map.put(entry[0], entry[1]);
                            bundle.putString(entry[0], entry[1]);
                        }
                    }
                    values[i] = type == Map.class ? map : bundle;
                } else if (type.isInterface()) {
                    // Any other interface is taken as a listener.
                    values[i] = listener(type);
                } else if (type == int.class) {
                    values[i] = Integer.parseInt(args[next++]);
                } else if (type == long.class) {
                    values[i] = Long.parseLong(args[next++]);
                } else if (type == double.class) {
                    values[i] = Double.parseDouble(args[next++]);
                } else if (type == boolean.class) {
                    values[i] = Boolean.parseBoolean(args[next++]);
                } else {
                    // Any other type gets the text as is.
                    values[i] = args[next++];
                }
            }
            // The first method matching name and argument count is called.
            return method.invoke(PluginInterface.getInstance(), values);
        }
        throw new IllegalArgumentException("no public PluginInterface method " + name + " for " + rest);
    }

    /** A listener of this type that prints each callback with its arguments. */
    private static Object listener(Class<?> type) {
        // Answers equals, hashCode and toString itself, so these are not printed as callbacks.
        // Every other callback returns null, so one with a primitive return type throws
        // NullPointerException.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // args is null for a callback without parameters.
            System.out.println("< " + type.getSimpleName() + "." + method.getName() + "(" + (args == null ? "" : Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "))) + ")");
            return null;
        });
    }

    public static void main(String[] args) {
        // JUnitCore passes no arguments to a test, so they travel in the system property, one call
        // per argument.
        System.setProperty("game.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "start OK" : "start FAILED");
        // Exit status 0 or 1 tells the calling script whether the start passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

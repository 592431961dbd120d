package com.cocos.game.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.game.NotificationHelper;
import com.cocos.lib.CocosHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host of the game under Robolectric: starts the app as Android does (SDKApplication
 * from the manifest, then AppActivity), then makes the bridge calls of the calls file given as
 * -Dcalls=FILE, as the game's script would. One call a line: class, static method, arguments,
 * separated by spaces ('quoted' for an argument with spaces, null for null); '#' starts a comment.
 * It prints each evaluated script (evalString prints it), each returned value, each screen the app
 * opens for a result, and the log lines of the app and its stand-ins.
 * -Dsignin.account=ID answers each sign-in screen (request 2) as a user who picks account ID; without
 * it the user backs out. -Dnotification.payload=TEXT starts the app from a tapped notification.
 * Run: mvn -B -q test -Dtest=GameLauncher -Dcalls=examples/calls.txt -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    private static final Pattern WORD = Pattern.compile("'([^']*)'|(\\S+)");

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "");
        if (calls.isEmpty()) {
            throw new IllegalArgumentException("Give the calls file: -Dcalls=FILE");
        }
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (!line.contains("/CocosJS: ") && !line.contains("/LifecycleMonitor: ")) {
                    super.println(line);
                }
            }
        };
        String payload = System.getProperty("notification.payload", "");
        Intent launch = payload.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_MAIN).setType(NotificationHelper.MY_INTENT_TYPE)
                        .putExtra(NotificationHelper.PAYLOAD_KEY, payload);
        Activity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        settle(activity);
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            try {
                Method method = find(Class.forName(words.get(0)), words.get(1), words.size() - 2);
                Object result = method.invoke(null, convert(method.getParameterTypes(), words.subList(2, words.size())));
                if (method.getReturnType() != void.class) {
                    System.out.println("< " + words.get(1) + " returned " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + words.get(1) + " threw " + e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.out.println("! " + line + ": " + e);
            }
            settle(activity);
        }
    }

    private static Method find(Class<?> type, String name, int argCount) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + argCount + " arguments");
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = args.get(i);
            if (types[i] == int.class) {
                values[i] = Integer.parseInt(arg);
            } else if (types[i] == long.class) {
                values[i] = Long.parseLong(arg);
            } else if (types[i] == double.class) {
                values[i] = Double.parseDouble(arg);
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(arg);
            } else {
                values[i] = "null".equals(arg) ? null : arg;
            }
        }
        return values;
    }

    /**
     * Runs the main looper and the game thread until no new log line comes for a while (3 s at most),
     * then answers the sign-in screens the app opened, as the user would.
     */
    private static void settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            int before = ShadowLog.getLogs().size();
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            CocosHelper.runOnGameThread(done::countDown);
            done.await(1, TimeUnit.SECONDS);
            Thread.sleep(20);
            quiet = ShadowLog.getLogs().size() == before ? quiet + 1 : 0;
        }
        ShadowActivity.IntentForResult opened;
        boolean answered = false;
        while ((opened = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("  opened for result (request " + opened.requestCode + "): " + opened.intent);
            if (opened.requestCode == 2) {
                String account = System.getProperty("signin.account", "");
                if (account.isEmpty()) {
                    shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
                } else {
                    shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("accountId", account));
                }
                answered = true;
            }
        }
        if (answered) {
            settle(activity);
        }
    }
}

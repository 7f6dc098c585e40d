package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrinia.games.release.MainActivity;
import com.jc.jcfw.JcSDK;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: Robolectric is the Android host. It creates MainApplication and launches
 * MainActivity (create, start, resume) as Android would, then plays Unity's part: a UnityCallback
 * that prints what it receives, and the JcSDK calls listed in the file named by -Dcalls, one a
 * line (the method name, then its String arguments, tab-separated), with the main looper run
 * after each. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // On a device the system installs the keystore provider.
        AndroidKeyStoreProvider.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        JcSDK.initCommonCB((cbname, data, type) ->
                System.out.println("Unity nativeCallback " + cbname + " " + data + " type " + type));
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\t", -1);
            Object[] args = Arrays.copyOfRange(parts, 1, parts.length);
            System.out.println("> JcSDK." + parts[0] + Arrays.toString(args));
            findCall(parts[0], args.length).invoke(null, args);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Method findCall(String name, int arity) throws NoSuchMethodException {
        for (Method method : JcSDK.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity
                    && Arrays.stream(method.getParameterTypes()).allMatch(String.class::equals)) {
                return method;
            }
        }
        throw new NoSuchMethodException("JcSDK." + name + " with " + arity + " String arguments");
    }
}

/*
 * Robolectric tests of hot-update checking and patch install against WAServer's HupRoutes. Before
 * each test, the game activity is set up and hot patching must be enabled. The saved patch id and
 * version are reset to zero, and the private patch directory is emptied, so each test starts with
 * no patch installed. checkUpdate and startUpdate report through a recorder that keeps callback
 * strings in calls and result objects in results. A test clears both lists before each call and
 * waits for the first entry.
 */
package com.wa.sdk.hup;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.hup.model.WAUpdateInfo;
import com.wa.server.HupRoutes;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HupTest {

    /** Every callback call, as "success code msg" / "error code msg" / "cancel". */
    private final List<String> calls = new ArrayList<>();
    /**
     * Result objects from onSuccess or onError, at the same index as their entries in calls;
     * onCancel adds none here, so the indexes line up only while no cancel occurs.
     */
    private final List<Object> results = new ArrayList<>();
    private WASdkProperties properties;

    @Before
    public void startGame() throws Exception {
        WAServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        properties = WASdkProperties.getInstance();
        assertTrue(properties.isHotPatchEnabled());
        // Zero id and version make each test begin unpatched; the final no-update check in the
        // first test relies on the saved values being sent.
        properties.setPatchId(0);
        properties.setPatchVersion(0);
        // Removes files an earlier test installed, so the directory counts below start from empty.
        for (File file : patchDir().listFiles()) file.delete();
    }

    private <T> WACallback<T> recorder() {
        return new WACallback<T>() {
            @Override
            public void onSuccess(int code, String message, T result) {
                calls.add("success " + code + " " + message);
                results.add(result);
            }

            @Override
            public void onError(int code, String message, T result, Throwable throwable) {
                calls.add("error " + code + " " + message);
                results.add(result);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    /**
     * Clears both lists, runs one check and waits for its callback, then requires exactly one
     * success entry and returns that entry's result as WAUpdateInfo.
     */
    private WAUpdateInfo checkUpdate() throws InterruptedException {
        calls.clear();
        results.clear();
        WAHupProxy.checkUpdate(this.<WAUpdateInfo>recorder());
        await(60000, 100, () -> !calls.isEmpty());
        assertEquals("[success 200 success]", calls.toString());
        return (WAUpdateInfo) results.get(0);
    }

    /**
     * getDir creates the directory when it is absent, so listing it never hits a missing
     * directory.
     */
    private static File patchDir() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        return context.getDir("wa_sdk_patch", Context.MODE_PRIVATE);
    }

    @Test
    public void checkUpdateReportsThePatchAndStartUpdateInstallsIt() throws Exception {
        WAUpdateInfo info = checkUpdate();
        assertTrue(info.hasUpdate());
        assertEquals(HupRoutes.PATCH_ID, info.getPatchId());
        assertEquals(HupRoutes.PATCH_VERSION, info.getPatchVersion());
        assertEquals("main", info.getModuleId());

        calls.clear();
        results.clear();
        // The String result is the path of the installed file, and its bytes must equal the patch
        // the server serves.
        WAHupProxy.startUpdate(info, this.<String>recorder());
        await(60000, 100, () -> !calls.isEmpty());
        assertEquals("[success 200 Success]", calls.toString());
        assertArrayEquals(HupRoutes.patch(), Files.readAllBytes(new File((String) results.get(0)).toPath()));
        // A successful install also stores the patch id and version in the properties.
        assertEquals(HupRoutes.PATCH_ID, properties.getPatchId());
        assertEquals(HupRoutes.PATCH_VERSION, properties.getPatchVersion());

        // the saved version is sent with the next check: nothing newer
        assertFalse(checkUpdate().hasUpdate());
    }

    @Test
    public void downloadWithAnotherMd5IsRefused() throws Exception {
        WAUpdateInfo info = checkUpdate();
        // Replacing the expected digest makes the downloaded bytes fail the comparison, so the
        // update must end with error 400 and leave no trace.
        info.setMd5("0123456789abcdef0123456789abcdef");
        calls.clear();
        WAHupProxy.startUpdate(info, this.<String>recorder());
        await(60000, 100, () -> !calls.isEmpty());

        assertEquals("[error 400 MD5 check fail]", calls.toString());
        // A refused patch changes neither saved value and leaves the patch directory empty.
        assertEquals(0, properties.getPatchVersion());
        assertEquals(0, properties.getPatchId());
        assertEquals(0, patchDir().list().length);
    }

    @Test
    public void checkUpdateWithoutCallbackStartsTheUpdate() throws Exception {
        // The overload without a callback checks and then installs on its own, so the test can
        // only poll the saved version until it matches the served patch.
        WAHupProxy.checkUpdate();
        await(60000, 100, () -> properties.getPatchVersion() == HupRoutes.PATCH_VERSION);
        assertEquals(HupRoutes.PATCH_ID, properties.getPatchId());
        // Exactly one file remains: the installed patch.
        assertEquals(1, patchDir().list().length);
    }
}

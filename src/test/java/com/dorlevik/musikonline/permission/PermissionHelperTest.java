/*
 * Drives PermissionHelper.onRequestPermissionsResult directly against callbacks put by reflection
 * into its static pendingCallbacks map, and records each onGranted or onDenied call in a shared
 * string. Because that map is static, it is emptied after every test so that codes left over from
 * one test cannot answer another.
 */
package com.dorlevik.musikonline.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.dorlevik.musikonline.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Routing of permission results to the pending callback: all granted, any denied, at most once,
 * unknown codes ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest extends AppHost {

    private static final String[] PERMS = PermissionConstants.permissions;
    private final StringBuilder calls = new StringBuilder();

    @SuppressWarnings("unchecked")
    private static SparseArray<PermissionCallback> pending() throws Exception {
        // The field is static, hence get(null). Registering this way skips any request flow and
        // tests only how results are routed.
        Field f = PermissionHelper.class.getDeclaredField("pendingCallbacks");
        f.setAccessible(true);
        return (SparseArray<PermissionCallback>) f.get(null);
    }

    private void register(int code) throws Exception {
        pending().put(code, new PermissionCallback() {
            public void onGranted() { calls.append("granted;"); }
            public void onDenied() { calls.append("denied;"); }
        });
    }

    @After
    public void clearPending() throws Exception {
        pending().clear();
    }

    @Test
    public void allGrantedCallsOnGrantedOnce() throws Exception {
        register(1);
        PermissionHelper.onRequestPermissionsResult(1, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Repeating code 1 with every entry denied changes nothing, so a code's callback answers
        // only its first result.
        PermissionHelper.onRequestPermissionsResult(1, PERMS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("granted;", calls.toString());
    }

    @Test
    public void anyDeniedCallsOnDeniedAndUnknownCodesAreIgnored() throws Exception {
        register(2);
        // Code 3 has no callback, so nothing runs.
        PermissionHelper.onRequestPermissionsResult(3, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("", calls.toString());
        // One denied entry among grants is enough for onDenied.
        PermissionHelper.onRequestPermissionsResult(2, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("denied;", calls.toString());
        // Code 2 was used up by the denial, so a later full grant is ignored.
        PermissionHelper.onRequestPermissionsResult(2, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("denied;", calls.toString());
        register(4);
        PermissionHelper.onRequestPermissionsResult(4, PERMS, new int[0]);
        assertEquals("an interrupted request is denied", "denied;denied;", calls.toString());
    }
}

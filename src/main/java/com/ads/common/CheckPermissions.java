/*
 * On Android M and later, asks the user for every permission the app's manifest requests that is
 * currently denied. getAppPermissions builds that list from the package info, and checkPermissions
 * passes it to the activity's runtime request, skipping the request when nothing is denied.
 */
package com.ads.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;

public class CheckPermissions {
	public static void checkPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = getAppPermissions(activity);
			if (permissions != null && permissions.length > 0) {
				// The user's answer arrives in the activity's onRequestPermissionsResult with
				// request code 40587.
				activity.requestPermissions(permissions, 40587);
			}
		}
	}

	private static String[] getAppPermissions(Context context) {
		ArrayList<String> permissionsToRequest = new ArrayList();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requested = info.requestedPermissions;
			if (requested != null && requested.length > 0) {
				for (String perm : requested) {
					// Checks against this process's own pid and uid, so only grants held by the
					// app itself count.
					if (context.checkPermission(perm, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
						permissionsToRequest.add(perm);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		// If the package lookup fails, the list stays empty and checkPermissions makes no request.
		return permissionsToRequest.toArray(new String[0]);
	}
}

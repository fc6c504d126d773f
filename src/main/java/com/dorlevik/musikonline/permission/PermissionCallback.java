/*
 * Callback pair that receives the outcome of a permission request, either granted or denied.
 */
package com.dorlevik.musikonline.permission;

public interface PermissionCallback {

	void onGranted();

	void onDenied();
}

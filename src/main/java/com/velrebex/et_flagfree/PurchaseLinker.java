package com.velrebex.et_flagfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// 유료 버전의 스토어 페이지를 엽니다.
public class PurchaseLinker {

	public static void puchase(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getString(R.string.full_version_package)));
		// Without a store on the device the start fails, and the screen stays as it is.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}

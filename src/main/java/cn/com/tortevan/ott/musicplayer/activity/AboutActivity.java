/*
 * Shows the about screen and puts the package's versionName, read from the PackageManager, into
 * the about_version text. If the package lookup fails, the text stays empty.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;

/**
 * 关于界面：显示应用名称和版本
 */
public class AboutActivity extends MusicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText(version);
	}
}

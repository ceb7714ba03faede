/*
 * Screen with two check boxes: one turns on remote printing, the other prints at once after
 * submit. bind ties each box to a true/false row in t_sys_config.
 */
package com.nordenia.wlbcommon.sysmanagement;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

/**
 * 远程打印设置:是否启用远程打印、提交后是否立即打印,存于 t_sys_config
 */
public class PrintRemoteConfig extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printremoteconfig);
		setTitle(R.string.userconfig_printremote);
		bind((CheckBox) findViewById(R.id.printremote_enable), "enableprintremote");
		bind((CheckBox) findViewById(R.id.printremote_immediately), "printimmediately");
	}

	/**
	 * The box is set from the stored value before the listener is attached, so restoring the state
	 * writes nothing back. After that, every toggle saves true or false under name.
	 */
	private void bind(CheckBox checkBox, final String name) {
		checkBox.setChecked(getConfigByBoolean(name));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setConfig(name, String.valueOf(isChecked));
			}
		});
	}
}

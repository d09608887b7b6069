/*
 * Shows the activity_shuo_ming layout, and its only behaviour is a button (button1) that closes
 * the activity.
 */
package com.system.cd_android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ShuoMing extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuo_ming);
		Button ButtonBack=(Button) findViewById(R.id.button1);
		ButtonBack.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View arg0) 
            {
            	ShuoMing.this.finish();
            }

        });

	}

}

/*
 * Shows a promotion screen whose title image follows the locale extra. It cycles images in a
 * flipper, and the button opens a store listing and closes the screen.
 */
package com.alnotec.android.hebcal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class PromotionActivity extends Activity {
  /**
   * Key of the intent extra that holds the locale; onCreate dereferences it, so callers must
   * supply it.
   */
  static final String LOCALE = "l";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ag_promotion);
    String locale = getIntent().getStringExtra(LOCALE);
    ImageView title = (ImageView) findViewById(R.id.title);
    // HE_IL in any letter case picks the Hebrew title; every other value picks English.
    if (locale.equalsIgnoreCase("HE_IL")) {
      title.setImageResource(R.drawable.ag_promo_he_title);
    } else {
      title.setImageResource(R.drawable.ag_promo_en_title);
    }    
    ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.flipper);
    // Each image stays for one second.
    imageFlipper.setFlipInterval(1000);
    imageFlipper.startFlipping();
    ImageButton button = (ImageButton) findViewById(R.id.ok);
    button.setImageResource(R.drawable.ag_button);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.ixneren.vc.cards&referrer=utm_source%3Dhebcal%26utm_medium%3Dandroid%26utm_campaign%3Dhebcal"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Closes the promotion once the store is launched.
        finish();
      }
    });
  }
}

package com.bradevex.credit.view;

import android.widget.Toast;

import com.bradevex.credit.application.CreditApplication;

/**
 * A short toast that needs no Context.
 */
public class CustomToast {

    public static void show(String text) {
        Toast.makeText(CreditApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}

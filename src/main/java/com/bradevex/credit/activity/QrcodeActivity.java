/*
 * Encodes the link to the user's report page, REPORT_SHARE_URL followed by the user id, as a 480
 * by 480 QR code with ZXing, and shows it as a bitmap.
 */
package com.bradevex.credit.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bradevex.credit.R;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码: the link to the user's report page as a QR code.
 */
public class QrcodeActivity extends BaseActivity {
    private static final int SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setTitleBack();
        setTitleName("我的二维码");
        String link = BaseConstant.REPORT_SHARE_URL + LocalData.getInstance().getUserInfo().getId();
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, SIZE, SIZE);
            // Copies the matrix into row-major ARGB pixels at index y*SIZE+x, black for set
            // modules and white otherwise. For example, x 10 and y 2 land at index 970.
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) getViewById(R.id.iv_qrcode)).setImageBitmap(
                    Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // An encoding failure only logs its stack trace and leaves the image view without a
            // bitmap.
            e.printStackTrace();
        }
    }
}

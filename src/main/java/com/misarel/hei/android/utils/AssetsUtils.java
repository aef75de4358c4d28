/*
 * Reads a text asset as UTF-8 and returns its lines joined with "\n", or "" when the asset cannot
 * be opened or read.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {
    public static String readText(Context context,String path){
        try (InputStream input = context.getAssets().open(path);
             BufferedReader br = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            while (br.ready()) {
                String line = br.readLine();
                if (null != line) {
                    // Every line, including the last, gets a trailing "\n", so an asset holding
                    // "a\r\nb" comes back as "a\nb\n".
                    builder.append(line);
                    builder.append("\n");
                }
            }
            return builder.toString();
        } catch (Exception e) {
        }
        return "";
    }
}

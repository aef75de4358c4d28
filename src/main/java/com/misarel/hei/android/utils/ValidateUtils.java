/*
 * Checks at runtime that an app's integration is complete. It confirms that named activities,
 * receivers, providers and services resolve through PackageManager, that permissions are granted,
 * that library classes load, and that manifest meta-data keys hold values. Each checked item is
 * logged under the tag IntegrationHelper as VERIFIED or MISSING through
 * validationMessageIsPresent. The list-based validators, except validateMetaData after an
 * exception, keep going past a failure so every item is reported. They return true only when no
 * item fails, so an empty list returns true. The get…Class methods only log and return nothing.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ValidateUtils {

    /**
     * Each entry must be a fully qualified class name that loads in this process and is declared
     * in the manifest, so that an explicit Intent to it resolves.
     */
    public static boolean validateActivities(Activity activity, List<String> activities){
        boolean result = true;
        PackageManager packageManager = activity.getPackageManager();

        for(String activityClass:activities) {
            try {
                // Class.forName both proves the class is on the classpath and gives the Class
                // needed for the explicit Intent; a class that loads but has no manifest entry
                // resolves to an empty list and counts as missing.
                Class clazz = Class.forName(activityClass);
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(new Intent(activity,clazz),PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfos.size() > 0){
                    validationMessageIsPresent(activityClass,true);
                }else{
                    validationMessageIsPresent(activityClass,false);
                    // result becomes false, but the loop goes on so later entries are still
                    // logged.
                    result =  false;
                }
            } catch (ClassNotFoundException e) {
                validationMessageIsPresent(activityClass,false);
                result =  false;
            }
        }



        return result;

    }

    public static boolean validatePermissions(Activity activity, List<String> permissions){
        boolean result = true;
        PackageManager packageManager = activity.getPackageManager();

        for(String permission:permissions){
            // The result is checked against PERMISSION_GRANTED for this app's own package name, so
            // only permissions held by this package pass.
            int status = packageManager.checkPermission(permission,activity.getPackageName());

            if(status == PackageManager.PERMISSION_GRANTED){
                validationMessageIsPresent(permission,true);
            }else{
                result = false;
                validationMessageIsPresent(permission,false);
            }

        }

        return result;
    }

    /**
     * Each pair holds a class name to load (first) and the label to log for it (second), so the
     * log shows the library's label rather than the class used to probe it.
     */
    public static boolean validateExternalLibraries(ArrayList<Pair<String,String>> librariesArray){
        boolean result = true;

        for(Pair<String,String> library : librariesArray){

            try{
                Class.forName(library.first);
                validationMessageIsPresent(library.second,true);
            }catch (ClassNotFoundException e){
                validationMessageIsPresent(library.second, false);
                result = false;
            }
        }

        return result;
    }

    public static boolean validateBroadcastReceivers(Activity activity, List<String> receivers) {
        boolean result = true;
        PackageManager packageManager = activity.getPackageManager();

        for(String receiverClass:receivers) {
            try {
                Class clazz = Class.forName(receiverClass);
                // Follows the same pattern as validateActivities, but resolves against declared
                // broadcast receivers.
                List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(new Intent(activity,clazz),PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfos.size()>0){
                    validationMessageIsPresent(receiverClass,true);

                }else {
                    validationMessageIsPresent(receiverClass,false);
                    result = false;
                }
            } catch (ClassNotFoundException e) {
                validationMessageIsPresent(receiverClass,false);
                result =  false;
            }
        }

        return result;
    }

    public static boolean validateContentProviders(Activity activity, List<String> providers) {
        boolean result = true;
        PackageManager packageManager = activity.getPackageManager();

        for(String providerClass:providers) {
            try {
                Class clazz = Class.forName(providerClass);
                // A provider class that loads but does not resolve through
                // queryIntentContentProviders is logged as missing.
                List<ResolveInfo> resolveInfos = packageManager.queryIntentContentProviders(new Intent(activity,clazz),PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfos.size()>0){
                    validationMessageIsPresent(providerClass,true);

                }else {
                    validationMessageIsPresent(providerClass,false);
                    result = false;
                }
            } catch (ClassNotFoundException e) {
                validationMessageIsPresent(providerClass,false);
                result =  false;
            }
        }

        return result;
    }

    public static boolean validateServices(Activity activity, List<String> services) {
        boolean result = true;
        PackageManager packageManager = activity.getPackageManager();

        for(String serviceClass:services) {
            try {
                Class clazz = Class.forName(serviceClass);
                // Services are checked the same way, with queryIntentServices.
                List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(new Intent(activity,clazz),PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfos.size()>0){
                    validationMessageIsPresent(serviceClass,true);

                }else {
                    validationMessageIsPresent(serviceClass,false);
                    result = false;
                }
            } catch (ClassNotFoundException e) {
                validationMessageIsPresent(serviceClass,false);
                result =  false;
            }
        }

        return result;
    }


    public static boolean validateMetaData(Activity activity, List<String> metaData){

        ApplicationInfo ai;
        try {
            // GET_META_DATA is needed for ai.metaData to be filled in.
            ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            boolean result = true;
            for(String meta : metaData){
                // A key that is absent makes get return null and toString throw; the catch then
                // returns false without logging that key or any after it, and a value whose string
                // form is empty counts as missing.
                if(!TextUtils.isEmpty(ai.metaData.get(meta).toString())){
                    validationMessageIsPresent(meta,true);
                }else{
                    validationMessageIsPresent(meta,false);
                    result = false;
                }
            }
            return result;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Looks for an exact, fully qualified match among the activities declared in this app's
     * manifest and logs the result; a NameNotFoundException is only printed.
     */
    public static final void getActivitiesClass(Context context, String targetClass) {
        ArrayList<String> result = new ArrayList<>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            boolean isExist = false;
            // activities is null when the package declares none, so the loop is skipped and the
            // target is logged as missing.
            if (pi.activities != null) {
                for (ActivityInfo activityInfo : pi.activities) {
                    if (activityInfo.name.equals(targetClass)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                validationMessageIsPresent(targetClass, true);
            } else {
                validationMessageIsPresent(targetClass, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
    }


    public static final void getServiceClass(Context context, String targetClass) {
        try {
            // GET_SERVICES is needed for pi.services to be filled in; without it the array stays
            // null and every target would log as missing.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            boolean isExist = false;
            if (pi.services != null) {
                for (ServiceInfo servicesInfo : pi.services) {
                    if (servicesInfo.name.equals(targetClass)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                validationMessageIsPresent(targetClass, true);
            } else {
                validationMessageIsPresent(targetClass, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    public static final void getReceiverClass(Context context, String targetClass) {
        ArrayList<String> result = new ArrayList<>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            boolean isExist = false;
            if (pi.receivers != null) {
                // Receivers are described by ActivityInfo, which is why this loop uses that type.
                for (ActivityInfo activityInfo : pi.receivers) {
                    if (activityInfo.name.equals(targetClass)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                validationMessageIsPresent(targetClass, true);
            } else {
                validationMessageIsPresent(targetClass, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single log point for every check: failures go out at error level with " - MISSING" and
     * successes at info level with " - VERIFIED", for example "MyService - MISSING".
     */
    private static void validationMessageIsPresent(String message, boolean verified){
        final String TAG = "IntegrationHelper";
        if(!verified){
            Log.e(TAG,message + " - MISSING");
        }else{
            Log.i(TAG,message + " - VERIFIED");
        }
    }

}

/*
 * Loads the app configuration from plist files in the APK assets: it parses a file into a
 * dictionary, then hands it to a PListLoader that fills an AppConfiguration and resolves
 * references through string resources and the plist's own constants and theme. Callers choose
 * between the shared default file and the target file. Any failure to open or parse an asset ends
 * in an IllegalStateException rather than a partial load.
 */
package com.prinorix.manager.configuration;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.app.Common;
import com.prinorix.device.DeviceInfo;
import com.prinorix.manager.configuration.plist.DictReferenceResolver;
import com.prinorix.manager.configuration.plist.PListLoader;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class PlistHelper {
    private final static String PATH_DEFAULT_PLIST = "default_settings.plist";
    private final static String PATH_TARGET_DEFAULT = "settings.plist";
    private final static String PATH_TARGET_PLIST_TV = "tv" + File.separator + "settings.plist";
    /**
     * Chosen once when the class is initialised: on a TV the target file is read from the tv
     * subfolder, i.e. tv/settings.plist, otherwise settings.plist at the asset root.
     */
    private final static String PATH_TARGET_PLIST = Common.isTV() ? PATH_TARGET_PLIST_TV : PATH_TARGET_DEFAULT;

    public void loadDefaultPlist(@NonNull Context context, @NonNull AppConfiguration config) {
        loadPlist(context, config, PATH_DEFAULT_PLIST);
    }

    public void loadTargetPlist(@NonNull Context context, @NonNull AppConfiguration config) {
        loadPlist(context, config, PATH_TARGET_PLIST);
    }

    private void loadPlist(@NonNull Context context, @NonNull AppConfiguration config, String fileName) {
        Timber.i("loading configuration from assets");
        NSDictionary config_dict = loadDictFromAssets(context, fileName);
        // A second guard: loadDictFromAssets already throws on a missing or unparsable file, so
        // this only trips if parsing yields null.
        if (config_dict == null) {
            throw new IllegalStateException("dict " + fileName + " could not be loaded");
        }

        loadDictionary(context, config_dict, config);
    }

    private NSDictionary loadDictFromAssets(Context basicContext, String fileName) {
        AssetManager assetManager = basicContext.getAssets();
        try {
            try (InputStream stream = assetManager.open(fileName)) {
                // The cast throws ClassCastException if the plist's root is not a dictionary; the
                // catch below turns that into the same IllegalStateException as a missing file.
                return (NSDictionary) PropertyListParser.parse(stream);
            }
        } catch (Exception e) {
            throw new IllegalStateException("config file " + fileName + " is missing", e);
        }
    }

    @SuppressWarnings("unused")
    @Nullable
    private NSDictionary loadDictFromFile(String fileName) {
        // Reads from the public Documents directory of external storage and returns null, with a
        // log line, when the file is absent, unreadable or not a valid plist.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
        if (file.exists()) {
            try {
                return (NSDictionary) PropertyListParser.parse(file);
            } catch (IOException e) {
                Timber.w("couldn't read external config file %1$s", fileName);
                Timber.e(e);
            } catch (Exception e) {
                Timber.w("external config file %1$s is damaged", fileName);
                Timber.e(e);
            }

        } else {
            Timber.i("couldn't find external config file at %1$s", file.getAbsolutePath());
        }

        return null;
    }

    private void loadDictionary(@NonNull Context context, @NonNull NSDictionary config_dict, @NonNull AppConfiguration config) {
        PListLoader loader = new PListLoader();
        loader.addReferenceResolver(PListLoader.newStringReferenceResolver(context));
        // Resolvers are added before loading starts so they are in place when loadObjectFromDict
        // fills config.
        loader.addReferenceResolver(prepareConstantsReferenceResolver(config_dict, context));
        loader.loadObjectFromDict(config, config_dict);
    }

    @NonNull
    private DictReferenceResolver prepareConstantsReferenceResolver(@NonNull NSDictionary config_dict, Context context) {
        DictReferenceResolver result = PListLoader.newDictReferenceResolver(
                (NSDictionary) config_dict.get("constants"),
                (NSDictionary) config_dict.get("theme")
        );
        // Registers the device's thumbnail size from DeviceInfo under the override name
        // content_thumb_width.
        result.registerOverride("content_thumb_width", NSObject.wrap(new DeviceInfo(context).getThumbnailSize()));

        return result;
    }
}

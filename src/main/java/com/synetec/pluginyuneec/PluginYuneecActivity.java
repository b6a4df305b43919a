package com.synetec.pluginyuneec;

import android.content.Intent;
import android.widget.TextView;

import com.synetec.libplugins.ui.BaseDroneActivity;

/**
 * The (minimal) Activity for the Yuneec plugin.
 */
public class PluginYuneecActivity extends BaseDroneActivity {

    /**
     * The service is addressed by its class, so binding always reaches this plugin's own service.
     */
    @Override
    protected Intent createClientIntent() {
        // Create an explicit intent, so Android doesn't search for a service
        return new Intent(this, PluginYuneecService.class);
    }

    @Override
    protected void setupAppNameView() {
        // Setup Version info system
        TextView appNameTextView = (TextView) findViewById(R.id.plugin_app_name_text_view);
        // The layout may lack this view. The VersionInfo instance is not kept; it is created only
        // for its effect on the view.
        if (appNameTextView != null) {
            new VersionInfo(this, appNameTextView, analyticsChannel);
        }
    }
}

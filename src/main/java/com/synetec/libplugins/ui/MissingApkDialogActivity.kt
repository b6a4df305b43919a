/*
 * Asks the user whether to install a missing app and reports their answer as analytics events.
 * Callers launch it through start(), which packs the message, package name and app name into
 * intent extras that onCreate reads back. onCreate first offers a store install dialog; if the
 * store cannot handle the package, or launching it throws, a support-site dialog is shown instead.
 * Each outcome is pushed as an event onto a static relay shared by every instance, which other
 * code reads through rxAnalyticsBusFlowable.
 */
package com.synetec.libplugins.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.jakewharton.rxrelay2.PublishRelay
import com.synetec.coreutils.analytics.AnalyticsEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallAcceptedEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallErrorEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallIgnoredEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallShownEvent
import com.synetec.coreutils.analytics.events.CapturePluginRedirectedToSupportEvent
import com.synetec.libplugins.R
import com.synetec.libplugins.ui.MissingApkDialogActivity.InstallResult.CANCELLED
import com.synetec.libplugins.ui.MissingApkDialogActivity.InstallResult.ERROR
import com.synetec.libplugins.ui.MissingApkDialogActivity.InstallResult.INSTALLED_FROM_STORE
import com.synetec.libplugins.ui.MissingApkDialogActivity.InstallResult.REDIRECTED_TO_SUPPORT
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * An activity that displays a dialog asking if the user wants to install
 * APKs that are missing from their current environment.
 */

class MissingApkDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become empty strings rather than null, so the rest of the flow never
        // handles null.
        val message = intent.getStringExtra(MESSAGE_EXTRA_KEY).orEmpty()
        val packageName = intent.getStringExtra(PACKAGE_NAME_EXTRA_KEY).orEmpty()
        val appName = intent.getStringExtra(APP_NAME_EXTRA_KEY).orEmpty()

        // The subscription is not kept. Any error that reaches here goes to LogErrorConsumer,
        // which also records an error event.
        requestInstallation(message, packageName, appName)
            .subscribe(::handleResult, LogErrorConsumer)

        // Nothing moves the subscription to another thread, so Single.create runs while
        // subscribing and the dialog is built before this shown event is sent.
        resultRelay.accept(CapturePluginInstallShownEvent())
    }

    fun requestInstallation(
        message: String,
        packageName: String,
        appName: String
    ): Single<InstallResult> {
        // Any error from the store path is logged as a warning and replaced by the support dialog.
        // This covers both a missing store and onPositive throwing.
        return installFromStore(message, packageName)
            .doOnError(LogWarningConsumer)
            .onErrorResumeNext {
                redirectToSupport(this, buildSupportMessage(packageName, appName))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun installFromStore(message: String, packageName: String): Single<InstallResult> {
        return if (isPlayStoreAvailable(packageName)) {
            showInstallDialog(message, INSTALLED_FROM_STORE) {
                startActivity(buildPlayStoreIntent(packageName))
            }
        } else {
            Single.error(RuntimeException("Google play store not available!"))
        }
    }

    private fun buildSupportMessage(packageName: String, appName: String): String {
        return when {
            // The package matching capturePackageName gets its own message. Every other package
            // gets a message formatted with appName.
            packageName == capturePackageName -> {
                resources.getString(R.string.visit_support_site_for_help_installing_capture)
            }
            else -> {
                resources.getString(R.string.visit_support_site_for_help_installing_plugin, appName)
            }
        }
    }

    private fun redirectToSupport(
        context: Context,
        supportMessage: String
    ): Single<InstallResult> {
        return showInstallDialog(supportMessage, REDIRECTED_TO_SUPPORT) {
            context.startActivity(buildSupportIntent())
        }
    }

    private fun showInstallDialog(
        message: String,
        result: InstallResult,
        onPositive: () -> Unit
    ): Single<InstallResult> {
        // A Single emitter accepts only its first terminal signal and ignores any later ones. So
        // the CANCELLED sent by the dismiss listener after a Yes click does not replace the result
        // already emitted.
        return Single.create { emitter ->
            val dialog = AlertDialog
                    .Builder(this@MissingApkDialogActivity, R.style.CaptureTheme_Dialog)
                    .setMessage(message)
                    .setPositiveButton(resources.getString(R.string.yes)) { di, i ->
                        try {
                            onPositive()
                            emitter.onSuccess(result)
                        } catch (e: Throwable) {
                            emitter.onError(e)
                        } finally {
                            // Dismissing here also fires the dismiss listener below.
                            di.dismiss()
                        }
                    }
                    .setNegativeButton(resources.getString(R.string.no), null)
                    .setOnDismissListener {
                        emitter.onSuccess(CANCELLED)
                        finish()
                    }.create()
            dialog.show()
        }
    }

    private fun isPlayStoreAvailable(packageName: String): Boolean {
        // The store counts as available only when some activity can resolve the market intent for
        // this package.
        return buildPlayStoreIntent(packageName)
            .resolveActivity(packageManager) != null
    }

    private fun buildPlayStoreIntent(packageName: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).apply {
            // The intent is marked to start in a new task, so the store can still open after this
            // activity finishes.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    private fun buildSupportIntent(): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    /**
     * Each result maps to exactly one analytics event. ERROR is sent here only if the Single emits
     * it; errors reaching the subscriber are reported by LogErrorConsumer instead.
     */
    private fun handleResult(result: InstallResult) {
        when (result) {
            INSTALLED_FROM_STORE -> resultRelay.accept(CapturePluginInstallAcceptedEvent())
            REDIRECTED_TO_SUPPORT -> resultRelay.accept(CapturePluginRedirectedToSupportEvent())
            CANCELLED -> resultRelay.accept(CapturePluginInstallIgnoredEvent())
            ERROR -> resultRelay.accept(CapturePluginInstallErrorEvent())
        }
    }

    enum class InstallResult {
        INSTALLED_FROM_STORE,
        REDIRECTED_TO_SUPPORT,
        CANCELLED,
        ERROR
    }

    companion object {
        private const val MESSAGE_EXTRA_KEY = "MESSAGE"
        private const val PACKAGE_NAME_EXTRA_KEY = "PACKAGE_NAME"
        private const val APP_NAME_EXTRA_KEY = "APP_NAME"

        private const val capturePackageName = "com.synetec.pix4dmapper"

        private const val supportUrl = "https://help.example/hc/en-us/articles/" +
                "202557269-Getting-Started"

        private val logger: Logger = LoggerFactory.getLogger(MissingApkDialogActivity::class.java)

        /**
         * The relay is static, so events from every activity instance share one stream. It is
         * serialized so accept can be called from any thread. A PublishRelay does not replay, so
         * events sent before anyone subscribes are lost.
         */
        private val resultRelay = PublishRelay.create<AnalyticsEvent>().toSerialized()

        /**
         * The flowable is created on first access through AnalyticsFlowableProvider, and that same
         * instance is reused afterwards.
         */
        val rxAnalyticsBusFlowable by lazy(AnalyticsFlowableProvider)

        @JvmStatic
        fun start(context: Context, message: String, packageName: String, appName: String) {
            with(Intent(context, MissingApkDialogActivity::class.java)) {
                putExtra(MESSAGE_EXTRA_KEY, message)
                putExtra(PACKAGE_NAME_EXTRA_KEY, packageName)
                putExtra(APP_NAME_EXTRA_KEY, appName)
                // Starting an activity from a context that is not an Activity requires the
                // new-task flag.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(this)
            }
        }

        internal object AnalyticsFlowableProvider : () -> Flowable<AnalyticsEvent> {
            /**
             * BUFFER keeps every event a slow subscriber has not yet consumed instead of dropping
             * any.
             */
            override fun invoke() = resultRelay.toFlowable(BUFFER)
        }

        private object LogWarningConsumer : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                // Only the fixed message is logged; the throwable itself is left out.
                logger.warn(
                    "Failed to find Play Store for missing APK.")
            }
        }

        private object LogErrorConsumer : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                // Along with logging, this counts the failure as an install error event.
                logger.error("Error processing apk install", e)
                resultRelay.accept(CapturePluginInstallErrorEvent())
            }
        }
    }
}

/*
 * Runs as a headless activity that asks for one runtime permission and reports the outcome over
 * the default greenrobot EventBus. onCreate reads a request UUID and a permission payload from the
 * intent, maps the payload with PermissionUtils.toAndroidPermission, and either reports GRANTED at
 * once or requests the permission with code 201. Every outcome goes through emit, which stores the
 * result, code and message and finishes; onDestroy then posts them once as an
 * InternalResponseEvent keyed by the UUID. Window transitions are turned off with
 * overridePendingTransition(0, 0) on create, finish and pause.
 */
package com.bralanor.pgpermission

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bralanor.pgpermission.communication.event.InternalResponseEvent
import org.greenrobot.eventbus.EventBus

class PGPermissionActivity : AppCompatActivity() {

    val TAG = "PgPermissionActivity"
    /**
     * Null means no outcome has been stored, and onDestroy uses it to decide whether to post.
     */
    private var finalResponse: String? = null
    private var finalErrorMsg: String? = null
    private var finalErrorCode: String? = null
    /**
     * Assigned in onCreate before any path that can reach emit, so onDestroy reads it only after
     * it is set.
     */
    lateinit var requestUUID: String
    private lateinit var permissionCode: String

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0);
        Log.d(TAG, "onCreate")
        //status bar color
        try {

            val window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // An invalid color string makes parseColor throw IllegalArgumentException, which is
            // caught here and leaves the default status bar color.
            window.statusBarColor = Color.parseColor(PermissionConstant.color)
        } catch (_e: Exception) {
            _e.printStackTrace()
            Log.e(TAG, "error in setting status bar color:: ${_e.message}")

        }

        setContentView(R.layout.activity_pg_permission)
        // With no extras, no request starts and emit is never reached.
        intent.extras?.let {
            it?.let { bundle ->
                requestUUID = bundle.getString("event_uuid").toString()
                permissionCode = PermissionUtils.toAndroidPermission(bundle.getString("permission_request_payload"))
                startPermissionRequestFlow(permissionCode)
            }
        }
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(permissionCode), 201)

    }

    private fun startPermissionRequestFlow(permission: String) {


        try {
            // When the permission is already granted, the result is reported without showing any
            // system dialog.
            var permissionStatus = ContextCompat.checkSelfPermission(this, permission)
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                emit("GRANTED")
            } else {
                requestPermission()
            }
        } catch (e: Exception) {
            Log.e(TAG, "startPermissionRequestFlow :: Got Exception in the flow :: ${e.message}")
            // Passes a null result together with an error code and the exception message to emit.
            emit(
                null,
                "UNKNOWN_ERROR_CODE",
                "PGPermission InCorrect Permission Requested" + " - " + e.message!!
            )
        }

    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        //Check which request we're responding to
        if (requestCode == 201) {
            //If request is cancelled, the result arrays are empty
            when {
                // A cancelled request gives empty grantResults and falls through to the denial
                // branches.
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    //permission was granted
                    emit("GRANTED")

                }
                // From M onward a denial is RATIONAL when the system would show a rationale, or
                // when permissions is empty, and HARD_DENIED otherwise; below M every denial is
                // HARD_DENIED.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    if (permissions.isEmpty()) {
                        emit("RATIONAL")
                    } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                        emit("RATIONAL")
                    } else {
                        emit("HARD_DENIED")
                    }
                }
                else -> {
                    emit("HARD_DENIED")

                }
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy pgpermission")
        super.onDestroy()

        // The result is posted in onDestroy, after finish has run; Android skips onStop when
        // finish runs in onCreate. If emit was never called, nothing is posted.
        if (finalResponse != null) {
            EventBus.getDefault()
                .post(InternalResponseEvent(requestUUID, finalResponse, finalErrorCode, finalErrorMsg))

            Log.e(
                TAG,
                "onDestroy:: emit :: Emitted Permission Status from the HeadLess Activity. Emit State is :: $finalResponse"
            )

        } else {
            Log.e(TAG, "onDestroy:: no response")
        }
    }

    /**
     * code and errorMessage default to null, so success and denial calls pass only the result.
     */
    internal fun emit(
            result: String?, code: String? = null, errorMessage: String? = null
    ) { // optional params
        Log.d(TAG, "emit:: finish")
        // emit only stores the result, and posting is left to onDestroy.
        finalResponse = result
        finalErrorCode = code
        finalErrorMsg = errorMessage
        // finish is followed by overridePendingTransition(0, 0) so that the activity closes
        // without an animation.
        finish()
        overridePendingTransition(0, 0);

    }

    override fun onPause() {
        super.onPause()
        // This keeps the activity from showing a transition when it goes to the background.
        overridePendingTransition(0, 0);
    }
}

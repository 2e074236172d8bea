/*
 * Shows the ARCore camera feed and draws an arrow model one metre in front of the camera, turned
 * by angles that another thread pushes in through update3DArrow. Setup runs in a fixed order: the
 * constructor, then setSurfaceView, then initializeSurfaceView, which registers this object as the
 * GL renderer, then initializeRendererSession to create the ARCore session. After that, resume and
 * pause follow the host's lifecycle. onSurfaceCreated and onDrawFrame run on the GL thread and
 * share the session, the renderers and the volatile distance and angle fields with the caller's
 * thread. Each drawn frame also reports the distance and azimuth to listeners.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.widget.Toast;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.pridanix.uwbtoolboxapp.model.Position;
import com.pridanix.uwbtoolboxapp.screens.common.BaseObservable;
import com.pridanix.uwbtoolboxapp.screens.tracker.locationview.ar.CompassHelper;
import com.pridanix.uwbtoolboxapp.screens.tracker.locationview.ar.DisplayRotationHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceViewRenderer extends  BaseObservable<SurfaceViewRenderer.Listener> implements GLSurfaceView.Renderer  {

    private static final String TAG = "UWBKIT_AR";
    private static final float SCALEFACTOR = 1.0f;

    private static final int OBJECTCOLOR = 0xFF888888;  // 0xAARRGGBB 0x FF 88 88 88

    private GLSurfaceView mSurfaceView;
    private boolean isSurfaceViewInitialized = false;
    private DisplayRotationHelper mDisplayRotationHelper;
    private CompassHelper mCompassHelper;
    private Context mContext;
    private Session mSession;
    private Camera camera;
    /**
     * Written by update3DArrow and read on the GL thread in every frame; volatile makes each new
     * value visible to the GL thread without a lock.
     */
    private volatile float mDistance = 0;
    private volatile int mAzimuthAngle = 0;
    private volatile int mElevationAngle = 0;

    private final BackgroundRenderer mBackgroundRenderer = new BackgroundRenderer();
    private final ObjectRenderer mStaticObject = new ObjectRenderer();
    private final ArrayList<Anchor> mAnchors = new ArrayList<>();
    private final float[] mAnchorMatrix = new float[16];
    /**
     * Camera rotation from the first frame that got past the tracking check; it is kept for the
     * lifetime of this renderer.
     */
    private Pose lastStaticRotationPose;

    public interface Listener {
        void updateNavigationViewInfo(Position position);
    }


    public SurfaceViewRenderer(Context context){
        this.mContext = context;
        mDisplayRotationHelper = new DisplayRotationHelper(getContext());
        mCompassHelper = new CompassHelper(getContext(),mDisplayRotationHelper);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Dark grey clear colour; it only shows where the camera background does not cover the
        // viewport.
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);


        if (getContext()!=null) {
            // Prepare the rendering objects. This involves reading shaders, so may throw an IOException.
            try {
                mBackgroundRenderer.createOnGlThread(getContext());
                // The session may not exist yet when the surface is created, but onDrawFrame sets
                // the texture name again on every frame, so the order of surface creation and
                // session creation does not matter.
                if (mSession != null) mSession.setCameraTextureName(mBackgroundRenderer.getTextureId());

                // Initialize GL.
                mStaticObject.createOnGlThread(getContext(), "Arr3.obj");
                mStaticObject.setMaterialProperties(0.0f, 3.5f, 1.0f, 6.0f);
            } catch (IOException e) {
                // A failed model or shader load is only logged; frames are still drawn, so the
                // failure shows up later as missing or broken output rather than an exception
                // here.
                Log.e(TAG, "Failed to read obj file");
            }

        }

    }

    public boolean initializeRendererSession() {
        // message is set only in a catch branch, and exception is set in the same branch, so
        // exception is non-null whenever message is.
        Exception exception = null;
        String message = null;
        try {
            mSession = new Session(getContext());
        } catch (UnavailableArcoreNotInstalledException e) {
            message = "Please install ARCore";
            exception = e;
        } catch (UnavailableApkTooOldException e) {
            message = "Please update ARCore";
            exception = e;
        } catch (UnavailableSdkTooOldException e) {
            message = "Please update this app";
            exception = e;
        } catch (Exception e) {
            message = "The device could not start AR";
            exception = e;
        }

        if (message != null) {
            // Returns false after showing a toast that explains the cause; on success it returns
            // true with a configured session.
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            Log.e(TAG, "There is a problem while preparing AR: " + exception.getMessage());
            return false;
        } else {

            if (mSession != null) {
                Config config = new Config(mSession);
                // A default Config that the device cannot support is rejected here, and mSession
                // stays assigned but unconfigured.
                if (!mSession.isSupported(config)) {

                    Toast.makeText(getContext(), "The device could not start AR", Toast.LENGTH_LONG).show();
                    return false;
                } else {

                    mSession.configure(config);
                }
            }
        }
        return true;
    }

    /**
     * Requires setSurfaceView first, because mSurfaceView is used without a null check. If the
     * camera is unavailable, the failure is only printed, and the view and helpers are still
     * resumed.
     */
    public void resume(){
        if (mSession != null) {
            try {
                mSession.resume();
            } catch (CameraNotAvailableException e) {
                e.printStackTrace();
            }
        }

        mSurfaceView.onResume();
        mDisplayRotationHelper.onResume();
        mCompassHelper.onResume();
    }

    /**
     * Like resume, this needs mSurfaceView to be set; the session is paused only if
     * initializeRendererSession created one.
     */
    public void pause(){
        mDisplayRotationHelper.onPause();

        if (mSession != null) {
            mSession.pause();
        }
        mCompassHelper.onPause();
        mSurfaceView.onPause();
    }

    private Context getContext(){
        return mContext;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Passes the new size to the rotation helper, which later applies it to the session
        // through updateSessionIfNeeded.
        mDisplayRotationHelper.onSurfaceChanged(width, height);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {


        // Clears the buffers before the session check, so the screen is blanked even when no
        // session exists.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (mSession == null) {
            return;
        }

        mDisplayRotationHelper.updateSessionIfNeeded(mSession);
        try {

            mSession.setCameraTextureName(mBackgroundRenderer.getTextureId());
            Frame frame = mSession.update();
            camera = frame.getCamera();
            mCompassHelper.onUpdate(frame);

            // Draw background.
            mBackgroundRenderer.draw(frame);

            // If not tracking, don't draw 3D objects.
            if (camera.getTrackingState() == TrackingState.PAUSED) {
                return;
            }

            // Get projection matrix.
            float[] projmtx = new float[16];
            // Near and far clip planes of 0.1 and 100 in ARCore world units (metres).
            camera.getProjectionMatrix(projmtx, 0, 0.1f, 100.0f);

            // Get camera matrix and draw.
            float[] viewmtx = new float[16];
            camera.getViewMatrix(viewmtx, 0);

            // Compute lighting from average intensity of the image.
            final float lightIntensity = frame.getLightEstimate().getPixelIntensity();


            // Visualize anchors.
            // Each tracked anchor overwrites mAnchorMatrix, but the arrow pose computed below
            // overwrites it again before drawing.
            for (Anchor anchor : mAnchors) {
                if (anchor.getTrackingState() != TrackingState.TRACKING) {
                    continue;
                }
                // Get the current pose of an Anchor in world space. The Anchor pose is updated
                // during calls to session.update() as ARCore refines its estimate of the world.
                anchor.getPose().toMatrix(mAnchorMatrix, 0);

            }

            // Captured once and then reused, so the arrow's base orientation stays fixed while
            // only its position follows the camera.
            if (lastStaticRotationPose == null){
                lastStaticRotationPose = camera.getPose().extractRotation();
            }

            // Place the arrow one metre in front of the camera, keeping the first captured rotation.
            camera
                    .getPose()
                    .compose(Pose.makeTranslation(0, 0, -1f))
                    .extractTranslation()
                    .compose(lastStaticRotationPose)
                    .toMatrix(mAnchorMatrix, 0);



            // Runs on the GL thread once per drawn frame, so listener callbacks arrive on the GL
            // thread, not the UI thread.
            notifyListenersUpdateNavInfo();

            // rotateM post-multiplies in degrees in the model's own frame: azimuth turns about the
            // local X axis first, then elevation about the local Y axis.
            Matrix.rotateM(mAnchorMatrix,0, mAzimuthAngle, 1f,0,0);
            Matrix.rotateM(mAnchorMatrix,0, mElevationAngle, 0,1f,0);
            Matrix.rotateM(mAnchorMatrix,0, 0, 0,0,1f);

            mStaticObject.updateModelMatrix(mAnchorMatrix, SCALEFACTOR);

            // Update and draw the model.
            mStaticObject.setObjectColor(OBJECTCOLOR);
            mStaticObject.draw(viewmtx, projmtx, lightIntensity);

        } catch (Throwable t) {
            // Any error in a frame is logged and that frame's arrow is skipped; the next frame
            // tries again.
            Log.e(TAG, "Exception on the OpenGL thread", t);
        }
    }

    private void notifyListenersUpdateNavInfo(){
        for (Listener listener : getListeners()) {
            // The distance is rounded to the nearest whole number, for example 2.6 becomes 3 and
            // 2.4 becomes 2, and the azimuth is passed through unchanged.
            listener.updateNavigationViewInfo(new Position(Math.round(mDistance),mAzimuthAngle));
        }

    }

    public void setSurfaceView(GLSurfaceView surfaceView){
        mSurfaceView = surfaceView;
    }

    /**
     * Must run after setSurfaceView and only once per view. setRenderer starts the GL thread, so
     * setRenderMode has to follow it. Preserving the EGL context keeps the textures from
     * onSurfaceCreated across pauses, and the config asks for 8-bit RGBA channels with a 16-bit
     * depth buffer and no stencil.
     */
    public void initializeSurfaceView(){

        mSurfaceView.setPreserveEGLContextOnPause(true);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        isSurfaceViewInitialized =true;
    }

    /**
     * Reflects only the surface view setup, not whether an AR session exists.
     */
    public boolean isInitialized(){
        return isSurfaceViewInitialized;
    }

    /**
     * May be called from another thread than the GL thread; the fields are volatile, so the GL
     * thread sees the latest values.
     */
    public void update3DArrow(float distance,int angleHorizontal, int angleVertical){
        mAzimuthAngle = angleHorizontal;
        mElevationAngle = angleVertical;
        mDistance = distance;
    }

}

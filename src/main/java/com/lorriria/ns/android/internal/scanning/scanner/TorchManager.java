/*
 * Singleton that applies the torch mode resolved from a scanner config to the current
 * TorchController. FORCE_ON and FORCE_OFF switch the torch at once, while AUTO registers a light
 * sensor listener that switches it by ambient light. Each start rebinds the controller and config
 * and first drops any earlier sensor listener, so repeated starts never stack listeners; stop only
 * drops it. Every torch change asks the status handle to notify its listener on a background
 * thread.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.ns.android.api.scanning.TorchMode;
import com.lorriria.ns.android.api.scanning.TorchStatusHandle;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TorchManager {

   private static TorchManager instance;

   private NSScannerConfig config;

   private TorchController torchController;

   /**
    * A single listener instance, so unregistering removes exactly the one that was registered.
    */
   private final SensorEventListener sensorListener = createSensorListener();
   private final TorchStatusHandler torchStatusHandle = new TorchStatusHandler();

   private SensorEventListener createSensorListener() {
      return new SensorEventListener() {

         @Override
         public void onSensorChanged(SensorEvent event) {
            // The mode is resolved again on each event, so readings are ignored once the config no
            // longer gives AUTO.
            if (InternalCustomization.getForceTorchValue(config) == TorchMode.AUTO) {
               // For a light sensor the first value is the ambient light level in lux.
               float lightLevel = event.values[0];
               onLightLevelChanged(lightLevel);
            }
         }

         @Override
         public void onAccuracyChanged(Sensor sensor, int i) {
         }
      };
   }

   private TorchManager() {
   }

   private void turnTorchOff() {
      // The controller is called only when its status differs, but the status change is dispatched
      // either way.
      if (torchController.getTorchStatus()) {
         torchController.setTorchStatus(false);
      }
      torchStatusHandle.dispatchStatusChange();
   }

   private void turnTorchOn() {
      if (!torchController.getTorchStatus()) {
         torchController.setTorchStatus(true);
      }
      torchStatusHandle.dispatchStatusChange();
   }

   private void unregisterSensor(SensorManager sensorManager) {
      if (sensorManager != null) {
         sensorManager.unregisterListener(sensorListener);
      }
   }

   static TorchManager getInstance() {
      if (instance == null) {
         instance = new TorchManager();
      }
      return instance;
   }

   TorchStatusHandle getTorchStatusHandle() {
      return torchStatusHandle;
   }

   void start(Context context, TorchController torchController, NSScannerConfig config) {
      this.torchController = torchController;
      this.config = config;
      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // Dropping the old listener first stops sensor-driven switching when the mode moves from
      // AUTO to a forced one.
      unregisterSensor(sensorManager);

      // The switch has no default, so a mode other than these three leaves the torch as it is.
      switch (InternalCustomization.getForceTorchValue(config)) {
         case FORCE_ON:
            turnTorchOn();
            break;
         case FORCE_OFF:
            turnTorchOff();
            break;
         case AUTO:
            registerSensor(sensorManager);
            break;
      }
   }

   /**
    * Drops the light sensor's listener when scanning stops; start registers it again.
    */
   void stop(Context context) {
      unregisterSensor((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
   }

   private void registerSensor(SensorManager sensorManager) {
      if (sensorManager != null) {
         Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
         if (lightSensor != null) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
         } else {
            // Without a light sensor, AUTO falls back to turning the torch on; with no sensor
            // manager nothing happens.
            turnTorchOn();
         }
      }
   }

   private void onLightLevelChanged(float lightLevel) {
      // Readings between 15 and 80 lux keep the current state, so a level hovering near one limit
      // does not toggle the torch; for example 40 lux leaves an already-on torch on.
      if (lightLevel < 15) {
         turnTorchOn();
      } else if (lightLevel > 80) {
         turnTorchOff();
      }
   }

   private final class TorchStatusHandler implements TorchStatusHandle {

      private TorchStatusListener listener = null;
      /**
       * One worker thread runs notifications in the order they were dispatched.
       */
      private final ExecutorService executor = Executors.newSingleThreadExecutor();

      private final Runnable notifyRunnable = new Runnable() {
         @Override
         public void run() {
            TorchStatusListener list = listener;
            if (list != null) {
               list.onTorchStatusChanged();
            }
         }
      };

      @Override
      public boolean getTorchStatus() {
         final TorchController controller = torchController;
         // Reports the requested status rather than the actual one, and false before any
         // controller is bound.
         return controller != null ? controller.getTorchRequestedStatus() : false;
      }

      @Override
      public void setTorchStatusListener(TorchStatusListener listener) {
         this.listener = listener;
      }

      void dispatchStatusChange() {
         // Nothing is queued when no listener is set at dispatch time; the runnable reads the
         // listener again when it runs.
         if (listener != null) {
            executor.execute(notifyRunnable);
         }
      }
   }
}

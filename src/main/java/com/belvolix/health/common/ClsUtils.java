/*
 * Both methods look up a pairing method on the given class by reflection, invoke it on the device,
 * log the result and return it. Reflection errors are thrown to the caller.
 */
package com.belvolix.health.common;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 蓝牙配对辅助：通过反射调用 BluetoothDevice 的配对方法
 */
public class ClsUtils {

    private static final String TAG = "ClsUtils";

    //发起配对
    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds public methods, inherited ones included.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean ret = (Boolean) createBondMethod.invoke(btDevice);
        Log.d(TAG, "createBond:" + ret);
        // A null result counts as false.
        return ret != null && ret;
    }

    //确认配对请求
    public static boolean setPairingConfirmation(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, boolean confirm) throws Exception {
        // getDeclaredMethod searches only the class passed in, not its superclasses, so btClass
        // must be the class that declares this method.
        Method method = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
        Boolean ret = (Boolean) method.invoke(btDevice, confirm);
        Log.d(TAG, "setPairingConfirmation:" + ret);
        return ret != null && ret;
    }
}

/*
 * Service that, on creation, asks NativeManager to make sure its data exists and then opens the
 * address database, queries its version and closes the handle. The work runs once per creation
 * because onStart is empty, so repeated starts of a running service do nothing.
 */
package com.solvano.hunter.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gardevo.demo.NativeManager;
import com.solvano.hunter.model.ConfigModel;

public class LoginService extends Service
{
    private NativeManager nm;
    private ConfigModel cm = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        nm = new NativeManager(this);
        nm.sureVmcExist();
        requestData();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {	}

    private void requestData()
    {
        // The handle from vmcOpenAddrDb is passed to the version query and closed in the same
        // call, so it is never kept between calls.
        NativeManager nm = new NativeManager(getApplicationContext());
        long handle = nm.vmcOpenAddrDb();
        nm.getVmcVersion(handle);
        nm.vmcCloseAddrDb(handle);
    }

    /**
     * Plain holder for a contact's name, phone number and pinyin spelling.
     */
    class ContactPinyin
    {
        String name;
        String phoneNum;
        String pinyin;
    }

}

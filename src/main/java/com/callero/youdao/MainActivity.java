/*
 * Stacks three tab fragments in one container and switches between them by hiding all three and
 * showing the one that matches the checked radio button. On the first resume it asks for coarse
 * location. It uses a cached network or GPS fix, or else requests one network update. Each fix is
 * stored in the static latitude and longitude, reverse-geocoded to a locality, and broadcast as
 * the "city" action with an empty "id". A granted permission re-enters locate, and onDestroy
 * unregisters the listener so a pending update does not reach a finished screen.
 */
package com.callero.youdao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.callero.youdao.activity.BaseActivity;
import com.callero.youdao.activity.LoginActivity;
import com.callero.youdao.fragment.MainFragment;
import com.callero.youdao.fragment.MallFragment;
import com.callero.youdao.fragment.PersonCenterFragment;
import com.vondear.rxtools.view.dialog.RxDialogSureCancel;

import java.util.List;

/**
 * The home screen: home, mall and me as tabs. Works for a guest too.
 */
public class MainActivity extends BaseActivity {

    /**
     * The user's position, once located; 0 until then.
     */
    public static double latitude;
    /**
     * Written only by setLocation, together with latitude. Being static, other screens can read
     * the last position without holding this activity.
     */
    public static double longitude;

    @BindView(R.id.rg_tab)
    RadioGroup rgTab;
    /**
     * Created once in initViews and kept, so the tab listener hides and shows the same instances
     * instead of making new ones.
     */
    private MainFragment mainFragment;
    private MallFragment mallFragment;
    private PersonCenterFragment personCenterFragment;
    /**
     * Set before the first locate call, so later resumes do not start locating again. These
     * include the resume after the permission dialog closes. A retry after a grant goes through
     * onRequestPermissionsResult instead.
     */
    private boolean located = false;

    /**
     * Receives the single network update that locate requests. The status and provider callbacks
     * stay empty because only the fix itself is used.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because rgTab is looked up in the inflated layout
        // and initViews needs it set.
        ButterKnife.bind(this);
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        mainFragment = new MainFragment();
        mallFragment = new MallFragment();
        personCenterFragment = new PersonCenterFragment();
        // All three fragments are added in one transaction and two are hidden, so each keeps its
        // view and state across tab switches. Only mainFragment is visible at start.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ly_content, mainFragment)
                .add(R.id.ly_content, mallFragment)
                .add(R.id.ly_content, personCenterFragment)
                .hide(mallFragment)
                .hide(personCenterFragment)
                .commit();
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding all three first means the listener never needs to know which tab was
                // showing before.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                        .hide(mainFragment).hide(mallFragment).hide(personCenterFragment);
                // Any id other than rb_mall or rb_me falls back to mainFragment.
                Fragment shown = checkedId == R.id.rb_mall ? mallFragment
                        : checkedId == R.id.rb_me ? personCenterFragment : mainFragment;
                transaction.show(shown).commit();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home tab registers for the "city" broadcast when its view is made, so locating
        // starts once the tabs are on screen.
        if (!located) {
            located = true;
            locate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (the request was cancelled) or a denial leaves the position at 0
        // and sends no broadcast. The request code is not checked here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    private void locate() {
        // Without the permission, locate requests it and returns. It runs again from
        // onRequestPermissionsResult once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The network provider's cached fix is tried first, then GPS. For example, if network
            // gives null and GPS has a fix, that fix is used at once and no update is requested.
            Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (last != null) {
                setLocation(last);
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // The update is delivered on the main looper, so setLocation, including its
                // geocoder lookup, runs on the UI thread.
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission: the home tab waits for a city to be picked
        }
    }

    /**
     * Keeps the position and tells the home tab the city it is in.
     */
    private void setLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The city starts empty so the broadcast still goes out when geocoding throws or finds no
        // locality.
        String city = "";
        try {
            // Asks for at most one address. getFromLocation blocks until the lookup ends.
            List<Address> addresses = new Geocoder(this).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                city = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // no geocoder: the city stays unnamed and every city is searched
        }
        // Receivers match on the action "city". The "id" extra is always empty when sent from
        // here.
        Intent intent = new Intent("city");
        intent.putExtra("city", city);
        intent.putExtra("id", "");
        sendBroadcast(intent);
    }

    /**
     * Asks a guest to log in, and opens the login screen if they agree.
     */
    public static void showLoginDialog(final Activity activity) {
        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(activity);
        dialogSureCancel.setContent("您还没有登录，是否去登录？");
        dialogSureCancel.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
                // The dialog is dismissed before the login screen starts, so it does not stay
                // attached to the calling activity.
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        dialogSureCancel.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
            }
        });
        dialogSureCancel.show();
    }
}

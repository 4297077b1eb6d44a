/*
 * Drives the start screen where a connection is chosen. It lists paired Bluetooth devices from the
 * MainViewModel shared with the activity, and starts a Bluetooth or USB connection through that
 * view model. When the shared state turns CONNECTED, it moves to the device screen. On each start
 * it checks the license and either leaves for the license screen or shows or hides the trial
 * banner. The binding exists only between onCreateView and onDestroyView.
 */
package ru.fenrivik.hartmobile.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.List;

import ru.fenrivik.hartmobile.R;
import ru.fenrivik.hartmobile.databinding.FragmentScanBinding;
import ru.fenrivik.hartmobile.license.LicenseManager;
import ru.fenrivik.hartmobile.license.LicenseStatus;

public final class ScanFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; getBinding fails if it is called while the
     * fragment has no view.
     */
    private FragmentScanBinding _binding;
    private LicenseManager licenseManager;
    /**
     * Created in the constructor but resolved only on the first getViewModel call. Its three
     * producers all point at the host activity, so this screen and the device screen can see the
     * same MainViewModel and its state.
     */
    private final Lazy viewModelDelegate;
    private BtDeviceAdapter btAdapter;
    /**
     * Kept on the fragment rather than on the view, so it survives the view being destroyed and
     * rebuilt. It is null until the first state update, which lets the first CONNECTED value
     * navigate.
     */
    private ConnectionState lastConnectionState;

    public ScanFragment() {
        // The null extras producer makes ActivityExtrasProducer fall back to the activity's
        // default extras.
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(MainViewModel.class),
                new ActivityStoreProducer(this),
                new ActivityExtrasProducer(null, this),
                new ActivityFactoryProducer(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        // Инициализируем LicenseManager
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        // onStart reads this field through checkLicense and throws while it is null, so
        // onViewCreated must have run first.
        this.licenseManager = new LicenseManager(requireContext);

        // Tapping a device row hands the device to the view model. The outcome comes back only
        // through the state observer registered below.
        BtDeviceAdapter btDeviceAdapter = 
                new BtDeviceAdapter(device -> {
            Intrinsics.checkNotNullParameter(device, "device");
            ScanFragment.this.getViewModel().connectBluetooth((BluetoothDevice) device);
            return Unit.INSTANCE;
         });
        this.btAdapter = btDeviceAdapter;

        RecyclerView recyclerBt = getBinding().recyclerBt;
        Context layoutContext = requireContext();
        recyclerBt.setLayoutManager(new LinearLayoutManager(layoutContext));
        BtDeviceAdapter btDeviceAdapter2 = this.btAdapter;
        if (btDeviceAdapter2 != null) {
            recyclerBt.setAdapter(btDeviceAdapter2);
            int orientation = DividerItemDecoration.VERTICAL;
            recyclerBt.addItemDecoration(new DividerItemDecoration(recyclerBt.getContext(), orientation));

            getBinding().btnRefreshBt.setOnClickListener(v -> onRefreshBtClick(ScanFragment.this, v));

            getBinding().btnAbout.setOnClickListener(v -> onAboutClick(ScanFragment.this, v));

            getBinding().btnConnectUsb.setOnClickListener(v -> onUsbConnectClick(ScanFragment.this, v));

            // Both observers are bound to the view's lifecycle, so they detach when the view is
            // destroyed and are added again with each new view. LiveData then delivers its latest
            // value to the new observer.
            LiveData<List<BluetoothDevice>> pairedDevices = getViewModel().getPairedDevices();
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            pairedDevices.observe(viewLifecycleOwner, new FunctionObserver((Function1<List<BluetoothDevice>, Unit>) devices -> {
                BtDeviceAdapter btDeviceAdapter3 = ScanFragment.this.btAdapter;
                if (btDeviceAdapter3 != null) {
                    Intrinsics.checkNotNull(devices);
                    btDeviceAdapter3.submitList(devices);
                    View tvNoBtDevices = ScanFragment.this.getBinding().tvNoBtDevices;
                    Intrinsics.checkNotNullExpressionValue(tvNoBtDevices, "tvNoBtDevices");
                    // The "no devices" text shows only for an empty list.
                    tvNoBtDevices.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("btAdapter");
                throw null;
            }));

            LiveData<UiState> state = getViewModel().getState();
            state.observe(viewLifecycleOwner, new FunctionObserver((Function1<UiState, Unit>) s -> {
                // previous is read before the field is overwritten, so the CONNECTED check
                // compares against the state of the last update. Example: DISCONNECTED,
                // CONNECTING, CONNECTED navigates once. A second CONNECTED delivery finds previous
                // CONNECTED and stays here.
                ConnectionState previous = ScanFragment.this.lastConnectionState;
                ScanFragment.this.lastConnectionState = s.getConnectionState();
                // Arrow cases do not fall through, and a break inside one leaves the whole switch.
                // A state not listed here only updates lastConnectionState.
                switch (s.getConnectionState()) {
                    case CONNECTING -> {
                        View progressBar = ScanFragment.this.getBinding().progressBar;
                        Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
                        progressBar.setVisibility(View.VISIBLE);
                        ScanFragment.this.getBinding().tvStatus.setText("Подключение...");
                    }
                    case CONNECTED -> {
                        View progressBar = ScanFragment.this.getBinding().progressBar;
                        Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
                        progressBar.setVisibility(View.GONE);
                        // A new connection leaves this screen for the device screen; the same one,
                        // seen again on coming back from there, keeps this screen.
                        if (previous == ConnectionState.CONNECTED) break;
                        NavController navController = NavHostFragment.findNavController(ScanFragment.this);
                        navController.navigate(R.id.action_scan_to_device, null);
                    }
                    case ERROR -> {
                        View progressBar = ScanFragment.this.getBinding().progressBar;
                        Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
                        progressBar.setVisibility(View.GONE);
                        // A null error message is replaced by a generic text, so the status line
                        // still changes on an error.
                        String errorMessage = s.getErrorMessage();
                        if (errorMessage == null) errorMessage = "Ошибка";
                        ScanFragment.this.getBinding().tvStatus.setText(errorMessage);
                    }
                    case DISCONNECTED -> {
                        View progressBar = ScanFragment.this.getBinding().progressBar;
                        Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
                        progressBar.setVisibility(View.GONE);
                        // Clearing the text removes any earlier progress or error message.
                        ScanFragment.this.getBinding().tvStatus.setText("");
                    }
                }
                return Unit.INSTANCE;
            }));

            // Loads the paired list on each view creation; the list arrives through the
            // pairedDevices observer, and the refresh button repeats this same call.
            getViewModel().loadPairedDevices();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("btAdapter");
        throw null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // With attachToParent false, the fragment manager adds the returned root to the container
        // itself.
        this._binding = FragmentScanBinding.inflate(inflater, container, false);
        LinearLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view hierarchy go while the fragment itself stays
        // alive, for example on the back stack behind the device screen.
        this._binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the license screen or from the background
        // checks the license again and refreshes the banner.
        checkLicense();
    }

    private final void checkLicense() {
        LicenseManager licenseManager = this.licenseManager;
        if (licenseManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenseManager");
            throw null;
        }
        // A disallowed license leaves this screen at once; only an allowed one reaches the banner
        // update.
        if (!licenseManager.isAllowed()) {
            NavController navController = NavHostFragment.findNavController(this);
            navController.navigate(R.id.action_scan_to_license, null);
        } else {
            updateTrialBanner();
        }
    }

    private final void updateTrialBanner() {
        LicenseManager licenseManager = this.licenseManager;
        if (licenseManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenseManager");
            throw null;
        }
        LicenseStatus status = licenseManager.getStatus();
        // Only TRIAL_ACTIVE shows the banner; every other status hides it.
        switch (status) {
            case TRIAL_ACTIVE:
                int daysLeft = licenseManager.getTrialDaysLeft();
                View trialBanner = getBinding().trialBanner;
                Intrinsics.checkNotNullExpressionValue(trialBanner, "trialBanner");
                trialBanner.setVisibility(View.VISIBLE);
                // Example: 3 days left makes daysWord(3) return "дня", which gives "Пробный
                // период: осталось 3 дня".
                getBinding().tvTrialStatus.setText("Пробный период: осталось " + daysLeft + " " + daysWord(daysLeft));
                // The listener is set again on each update; setOnClickListener replaces the
                // earlier one, so no listeners pile up.
                getBinding().btnActivateFromBanner.setOnClickListener(v -> onActivateBannerClick(ScanFragment.this, v));
                break;
            default:
                getBinding().trialBanner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Picks the Russian word for n days from the last one and two digits. 1 and 21 give "день"; 11
     * has mod10 1 but is excluded by mod100. 2 to 4 and 22 give "дня", while 12 to 14 are excluded
     * by the range check. Every other count, including 0 and 5 to 20, gives "дней". A negative n
     * gives negative remainders and always ends at "дней".
     */
    private final String daysWord(int n) {
        int mod10 = n % 10;
        int mod100 = n % 100;
        if (mod10 == 1 && mod100 != 11) {
            return "день";
        }
        if (2 <= mod10 && mod10 < 5) {
            if (mod100 < 12 || mod100 >= 15) {
                return "дня";
            }
        }
        return "дней";
    }

    private final FragmentScanBinding getBinding() {
        // The returned binding belongs to the current view only and must not be kept past
        // onDestroyView.
        FragmentScanBinding fragmentScanBinding = this._binding;
        Intrinsics.checkNotNull(fragmentScanBinding);
        return fragmentScanBinding;
    }

    private final MainViewModel getViewModel() {
        // The first call looks the view model up in the activity's store, creating it there if
        // needed, which requires the fragment to be attached.
        return (MainViewModel) this.viewModelDelegate.getValue();
    }

    private static final void onRefreshBtClick(ScanFragment scanFragment,View view){
        Intrinsics.checkNotNullParameter(scanFragment, "this$0");
        // Only reloads the list; the result reaches the screen through the pairedDevices observer.
        scanFragment.getViewModel().loadPairedDevices();
    }

    private static final void onAboutClick(ScanFragment scanFragment,View view){
        Intrinsics.checkNotNullParameter(scanFragment, "this$0");
        // The dialog only shows fixed text; the OK button's null listener makes it simply close.
        new AlertDialog.Builder(scanFragment.requireContext())
                .setTitle("О программе")
                .setMessage(
                    "HART Mobile\n" +
                    "Приложение для работы с HART-устройствами\n" +
                    "через Bluetooth (BriC BT) или USB (CP210x)\n\n" +
                    "Программист:\n" +
                    "Петров Иван Сергеевич (18см)\n\n" +
                    "Благодарности:\n" +
                    "Сидоров Олег Николаевич"
                )
                .setPositiveButton("OK", null)
                .show();
    }

    private static final void onUsbConnectClick(ScanFragment scanFragment,View view){
        Intrinsics.checkNotNullParameter(scanFragment, "this$0");
        UsbManager usbManager = (UsbManager) scanFragment.requireContext()
                .getSystemService(UsbManager.class);
        UsbSerialProber defaultProber = UsbSerialProber.getDefaultProber();
        // An empty result means no attached USB device has a driver known to the library's default
        // prober.
        List<UsbSerialDriver> allDrivers = defaultProber.findAllDrivers(usbManager);
        if (allDrivers.isEmpty()) {
            Toast.makeText(scanFragment.requireContext(),
                    "USB устройство не обнаружено. Подключите кабель.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Проверяем USB разрешение перед подключением
        boolean granted = usbManager.hasPermission(allDrivers.get(0).getDevice());
        // Without permission the method shows a message and returns, so connectUsb runs only on a
        // tap made after access has been granted.
        if (!granted) {
            Toast.makeText(scanFragment.requireContext(),
                    "Разрешите доступ к USB в появившемся диалоге.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // connectUsb gets no device argument; like the Bluetooth path, its result arrives through
        // the state observer.
        scanFragment.getViewModel().connectUsb();
    }

    /** Открыть экран лицензии */
    private static final void onActivateBannerClick(ScanFragment scanFragment,View view){
        // Leads to the same destination as a failed check in checkLicense, so the license can be
        // activated before the trial ends.
        Intrinsics.checkNotNullParameter(scanFragment, "this$0");
        NavController navController = NavHostFragment.findNavController(scanFragment);
        navController.navigate(R.id.action_scan_to_license, null);
    }
}

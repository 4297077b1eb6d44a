/*
 * Lists the device variables that MainViewModel discovers, with buttons to scan and to refresh.
 * The view model comes from the activity's ViewModelStore through the three producer lambdas, so
 * its state outlives this fragment's view. onViewCreated attaches the list and the buttons, then
 * observes UiState to drive the progress bar, button states, status text and list. After that it
 * starts a scan only when nothing has been discovered and no scan is running. The binding exists
 * only between onCreateView and onDestroyView.
 */
package ru.fenrivik.hartmobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import ru.fenrivik.hartmobile.databinding.FragmentDeviceVariablesBinding;

public final class DeviceVariablesFragment extends Fragment {

    /**
     * Resolved on the first getViewModel call, not at construction.
     */
    private final Lazy viewModelDelegate;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private FragmentDeviceVariablesBinding _binding;
    /**
     * Created once per fragment instance, so it survives view recreation and is reattached in each
     * onViewCreated.
     */
    private final VariablesAdapter adapter;

    public DeviceVariablesFragment() {
        super();
        // The store and factory come from requireActivity, so the view model can only be resolved
        // once the fragment is attached. The null extras producer makes the activity's default
        // extras apply.
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MainViewModel.class),
                new ViewModelStoreProducer(this),
                new ViewModelCreationExtrasProducer(null, this), new ViewModelFactoryProducer(this));
        this.adapter = new VariablesAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        this._binding = FragmentDeviceVariablesBinding.inflate(layoutInflater, viewGroup, false);
        LinearLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        RecyclerView recyclerView = getBinding().rvVariables;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        getBinding().rvVariables.setAdapter(this.adapter);
        // DeviceVariablesClickListener sends index 0 to onScanClick and any other to onRefreshClick;
        // these static entry points reach the view model only when the click happens.
        getBinding().btnScan.setOnClickListener(new DeviceVariablesClickListener(this, 0));
        getBinding().btnRefresh.setOnClickListener(new DeviceVariablesClickListener(this, 1));

        LiveData<UiState> state = getViewModel().getState();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Observing with the view's lifecycle owner stops callbacks after onDestroyView, when
        // getBinding would throw.
        state.observe(viewLifecycleOwner, new ObserverFunctionWrapper(new Function1<UiState, Unit>() {
            @Override
            public Unit invoke(UiState uiState) {
                boolean isVarScanning = uiState.getScanning();
                DeviceVariablesFragment.this.getBinding().progressBar.setVisibility(isVarScanning ? View.VISIBLE : View.GONE);
                DeviceVariablesFragment.this.getBinding().btnScan.setEnabled(!isVarScanning);
                // Refresh is allowed only when no scan is running and at least one variable has
                // been found.
                DeviceVariablesFragment.this.getBinding().btnRefresh.setEnabled(
                        !isVarScanning && uiState.getDiscoveredVariables() != null && !uiState.getDiscoveredVariables().isEmpty()
                );
                DeviceVariablesFragment.this.getBinding().tvScanStatus.setText(
                        uiState.getScanStatus() == null ? "Нажмите «Сканировать» для поиска переменных (коды 0–50)" : uiState.getScanStatus()
                );
                // A null list keeps the adapter's current rows, while an empty list is submitted
                // and clears them.
                if (uiState.getDiscoveredVariables() != null) {
                    DeviceVariablesFragment.this.adapter.submitList(uiState.getDiscoveredVariables());
                }
                return Unit.INSTANCE;
            }
        }));

        // Start a scan once if nothing has been discovered yet.
        UiState initialState = getViewModel().getState().getValue();
        if ((initialState != null ? initialState.getDiscoveredVariables() : null) != null) return;
        UiState currentState = getViewModel().getState().getValue();
        // A state with no value yet also returns here, so no scan starts before the view model has
        // published a state. A scan that is already running is not restarted.
        if (currentState == null || currentState.getScanning()) return;
        getViewModel().scanDeviceVariables();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so that the fragment holds no views after they are destroyed. The
        // view-lifecycle observer is already detached by then.
        this._binding = null;
    }

    private final FragmentDeviceVariablesBinding getBinding() {
        FragmentDeviceVariablesBinding binding = this._binding;
        // Throws NullPointerException if it is used outside the view window.
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private final MainViewModel getViewModel() {
        return (MainViewModel) this.viewModelDelegate.getValue();
    }

    /**
     * Starts a new scan. The clicked view is not used.
     */
    public static void onScanClick(DeviceVariablesFragment deviceVariablesFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceVariablesFragment, "this$0");
        deviceVariablesFragment.getViewModel().scanDeviceVariables();
    }

    /**
     * Reachable only while the refresh button is enabled, which the observer allows only when
     * variables exist and no scan is running.
     */
    public static void onRefreshClick(DeviceVariablesFragment deviceVariablesFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceVariablesFragment, "this$0");
        deviceVariablesFragment.getViewModel().refreshDeviceVariables();
    }
}

package ru.fenrivik.hartmobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;

import q2.a_2;

import ru.fenrivik.hartmobile.databinding.FragmentDeviceVariablesBinding;

/**
 * Lists variables found by scanning the device and lets the user start a scan or refresh known
 * ones.
 */
public final class DeviceVariablesFragment extends Fragment {

    private final Lazy viewModelDelegate;
    private FragmentDeviceVariablesBinding _binding;
    private final VariablesAdapter adapter;

    public DeviceVariablesFragment() {
        super();
        // The view model belongs to the activity, so scan state and results outlive this fragment
        // and are shared with others on the same activity.
        this.viewModelDelegate = a_2.P(this, Reflection.getOrCreateKotlinClass(MainViewModel.class),
                new ViewModelStoreProducer(this),
                new ViewModelCreationExtrasProducer(null, this), new ViewModelFactoryProducer(this));
        this.adapter = new VariablesAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        a_2.x("inflater", layoutInflater);
        this._binding = FragmentDeviceVariablesBinding.inflate(layoutInflater, viewGroup, false);
        LinearLayout root = getBinding().getRoot();
        a_2.w("getRoot(...)", root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        a_2.x("view", view);
        RecyclerView recyclerView = getBinding().rvVariables;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        getBinding().rvVariables.setAdapter(this.adapter);
        // Handlers are static helpers taking the fragment, so they reach the view model only when
        // the click happens.
        getBinding().btnScan.setOnClickListener(v -> onScanClicked(this, v));
        getBinding().btnRefresh.setOnClickListener(v -> onRefreshClicked(this, v));

        LiveData state = getViewModel().getState();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        state.observe(viewLifecycleOwner, new ObserverFunctionWrapper(new Function1<UiState, Unit>() {
            @Override
            public Unit invoke(UiState uiState) {
                boolean isVarScanning = uiState.isVarScanning();
                DeviceVariablesFragment.this.getBinding().progressBar.setVisibility(isVarScanning ? 0 : 8);
                DeviceVariablesFragment.this.getBinding().btnScan.setEnabled(!isVarScanning);
                // Refresh needs at least one discovered variable and no scan in progress.
                DeviceVariablesFragment.this.getBinding().btnRefresh.setEnabled(
                        !isVarScanning && uiState.getDiscoveredVariables() != null && !uiState.getDiscoveredVariables().isEmpty()
                );
                DeviceVariablesFragment.this.getBinding().tvScanStatus.setText(
                        uiState.getVarScanStatus() == null ? "Нажмите «Сканировать» для поиска переменных (коды 0–50)" : uiState.getVarScanStatus()
                );
                // A null list leaves the adapter showing its previous contents rather than
                // clearing them.
                if (uiState.getDiscoveredVariables() != null) {
                    DeviceVariablesFragment.this.adapter.submitList(uiState.getDiscoveredVariables());
                }
                return Unit.INSTANCE;
            }
        }));

        // Start a scan once if nothing has been discovered yet.
        UiState initialState = (UiState) getViewModel().getState().getValue();
        // Both checks read the current value; with no state yet, no scan is started.
        if ((initialState != null ? initialState.getDiscoveredVariables() : null) != null) return;
        UiState currentState = (UiState) getViewModel().getState().getValue();
        if (currentState == null || currentState.isVarScanning()) return;
        getViewModel().scanDeviceVariables();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the view tree is not held after destruction; getBinding fails if called after
        // this point.
        this._binding = null;
    }

    private final FragmentDeviceVariablesBinding getBinding() {
        FragmentDeviceVariablesBinding binding = this._binding;
        a_2.u(binding);
        return binding;
    }

    private final MainViewModel getViewModel() {
        return (MainViewModel) this.viewModelDelegate.getValue();
    }

    private static void onScanClicked(DeviceVariablesFragment deviceVariablesFragment, View view) {
        a_2.x("this$0", deviceVariablesFragment);
        deviceVariablesFragment.getViewModel().scanDeviceVariables();
    }

    private static void onRefreshClicked(DeviceVariablesFragment deviceVariablesFragment, View view) {
        a_2.x("this$0", deviceVariablesFragment);
        deviceVariablesFragment.getViewModel().refreshDeviceVariables();
    }
}

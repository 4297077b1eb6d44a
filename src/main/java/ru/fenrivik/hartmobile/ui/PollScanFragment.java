/*
 * Runs a device search by polling addresses and lists the devices found. The start button toggles
 * the scan in a MainViewModel shared through the activity. One observer on the view model's state
 * redraws the button label, progress, empty-state text, result count and list. Tapping a result
 * asks the view model to connect and then navigates to the device screen. The view binding exists
 * only between onCreateView and onDestroyView, so getBinding must only be called in that window.
 */
package ru.fenrivik.hartmobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import ru.fenrivik.hartmobile.R;
import ru.fenrivik.hartmobile.databinding.FragmentPollScanBinding;

/**
 * Экран поиска устройств опросом Polling-адресов.
 */
public final class PollScanFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not hold destroyed
     * views; read it through getBinding.
     */
    private FragmentPollScanBinding _binding;
    /**
     * Resolves MainViewModel from the activity's store, extras and factory, so this fragment
     * shares one instance and its scan state with the activity; it is built on first getViewModel
     * call, which needs the fragment attached because requireActivity throws otherwise.
     */
    private final Lazy viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MainViewModel.class),
            () -> {
                ViewModelStore viewModelStore = requireActivity().getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
                return viewModelStore;
            },
            () -> {
                CreationExtras defaultViewModelCreationExtras = requireActivity().getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(defaultViewModelCreationExtras, "requireActivity().defaultViewModelCreationExtras");
                return defaultViewModelCreationExtras;
            },
            () -> {
                ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
                Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
                return defaultViewModelProviderFactory;
            });

    /**
     * Assigned in onViewCreated; reading it while still null throws an uninitialized-property
     * exception.
     */
    private PollResultAdapter resultsAdapter;

    public static void onStartButtonClick(PollScanFragment pollScanFragment, View view) {
        Intrinsics.checkNotNullParameter(pollScanFragment, "this$0");

        UiState uiState = pollScanFragment.getViewModel().getState().getValue();
        // A state with no value yet counts as not scanning, so the first click starts a scan;
        // while scanning the same button stops it.
        boolean isScanning = uiState != null ? uiState.getPollScanning() : false;
        if (isScanning) {
            pollScanFragment.getViewModel().stopPollScan();
        } else {
            pollScanFragment.getViewModel().startPollScan();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");

        resultsAdapter = new PollResultAdapter((value) -> {
            PollScanResult result = (PollScanResult) value;
            Intrinsics.checkNotNullParameter(result, "result");

            // The connect request is made before navigating away, while this fragment and its view
            // model reference are still valid.
            PollScanFragment.this.getViewModel().connectToFoundDevice(result);

            NavHostFragment.findNavController(PollScanFragment.this).navigate(R.id.action_pollScan_to_device, null);
            return Unit.INSTANCE;
        });

        RecyclerView recyclerResults = getBinding().recyclerResults;
        Context layoutContext = requireContext();
        // Vertical orientation, LinearLayoutManager's default; requireContext also fails fast if
        // the fragment is no longer attached.
        recyclerResults.setLayoutManager(new LinearLayoutManager(layoutContext));
        PollResultAdapter pollResultAdapter = PollScanFragment.this.resultsAdapter;

        if (pollResultAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resultsAdapter");
            throw null;
        }
        recyclerResults.setAdapter(pollResultAdapter);
        recyclerResults.addItemDecoration(new DividerItemDecoration(recyclerResults.getContext(), DividerItemDecoration.VERTICAL));



        // Delegates to the static handler, which reads the latest state on each click rather than
        // a captured value.
        getBinding().btnStartScan.setOnClickListener((v) -> onStartButtonClick(PollScanFragment.this,v));

        LiveData<UiState> state = getViewModel().getState();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();


        // Bound to the view lifecycle, so updates stop once the view and its binding are gone;
        // LiveData also delivers the current value when the observer becomes active, drawing the
        // screen at once.
        state.observe(viewLifecycleOwner,
                new ObserverFunctionAdapter((value) -> {
                    UiState uiState = (UiState) value;
                    boolean isScanning = uiState.getPollScanning();

                    getBinding().btnStartScan.setText(isScanning ? "Остановить" : "Начать поиск");
                    View progressBar = getBinding().progressBar;
                    Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
                    progressBar.setVisibility(isScanning ? View.VISIBLE : View.GONE);
                    View tvProgress = getBinding().tvProgress;
                    Intrinsics.checkNotNullExpressionValue(tvProgress, "tvProgress");
                    tvProgress.setVisibility(isScanning ? View.VISIBLE : View.GONE);
                    TextView progressTextView = getBinding().tvProgress;
                    // Progress is shown against a fixed 15, e.g. progress 3 gives "Опрашиваю адрес
                    // 3 / 15..."; the text is updated even while the view is hidden.
                    progressTextView.setText("Опрашиваю адрес " + uiState.getPollScanProgress() + " / 15...");

                    View tvNoResults = getBinding().tvNoResults;
                    Intrinsics.checkNotNullExpressionValue(tvNoResults, "tvNoResults");
                    // Shown only when no scan is running and the list is empty, so an empty list
                    // during a scan shows just the progress.
                    tvNoResults.setVisibility(!isScanning && uiState.getScannedDevices().isEmpty() ? View.VISIBLE : View.GONE);

                    PollResultAdapter adapter = PollScanFragment.this.resultsAdapter;

                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("resultsAdapter");
                        throw null;
                    }
                    // The adapter is given the whole current list on every state change.
                    adapter.submitList(uiState.getScannedDevices());

                    int count = uiState.getScannedDevices().size();
                    TextView tvResultCountView = getBinding().tvResultCount;

                    // For example, 2 devices gives "Найдено устройств: 2"; 0 while scanning gives
                    // an empty label; 0 after the scan gives "Устройства не найдены".
                    tvResultCountView.setText(count > 0 ? "Найдено устройств: " + count: ((!isScanning ? "Устройства не найдены" : "")));

                    return Unit.INSTANCE;
                })
        );
    }

    private FragmentPollScanBinding getBinding() {
        FragmentPollScanBinding binding = this._binding;
        // Throws if called before onCreateView or after onDestroyView, when the binding is null.
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private MainViewModel getViewModel() {
        return (MainViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this._binding = FragmentPollScanBinding.inflate(layoutInflater, viewGroup, false);
        LinearLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, so the fragment stops referencing the destroyed view
        // hierarchy.
        this._binding = null;
    }
}

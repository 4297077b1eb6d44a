package ru.fenrivik.hartmobile.ui;

import a0.j_2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import h2.Lazy;
import h2.Unit;

import ru.fenrivik.hartmobile.R;
import ru.fenrivik.hartmobile.databinding.FragmentPollScanBinding;

import s2.Reflection;

/**
 * Экран поиска устройств опросом Polling-адресов.
 */
public final class PollScanFragment extends Fragment {

    private FragmentPollScanBinding _binding;
    /**
     * The view model is scoped to the activity's store, so this screen shares MainViewModel state
     * with other screens of the same activity.
     */
    private final Lazy viewModel$delegate = q2.a_2.P(this, Reflection.a(MainViewModel.class),
            () -> {
                ViewModelStore viewModelStore = requireActivity().getViewModelStore();
                q2.a_2.w("requireActivity().viewModelStore", viewModelStore);
                return viewModelStore;
            },
            () -> {
                w0.CreationExtras defaultViewModelCreationExtras = requireActivity().getDefaultViewModelCreationExtras();
                q2.a_2.w("requireActivity().defaultViewModelCreationExtras", defaultViewModelCreationExtras);
                return defaultViewModelCreationExtras;
            },
            () -> {
                ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
                q2.a_2.w("requireActivity().defaultViewModelProviderFactory", defaultViewModelProviderFactory);
                return defaultViewModelProviderFactory;
            });

    private PollResultAdapter resultsAdapter;

    public static void onStartButtonClick(PollScanFragment pollScanFragment, View view) {
        q2.a_2.x("this$0", pollScanFragment);

        // A null state value counts as not scanning, so the first tap starts a scan.
        UiState uiState = (UiState) pollScanFragment.getViewModel().getState().getValue();
        Boolean isScanning = uiState != null ? uiState.isPollScanning() : false;
        if (isScanning) {
            pollScanFragment.getViewModel().stopPollScan();
        } else {
            pollScanFragment.getViewModel().startPollScan();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        q2.a_2.x("view", view);

        // Tapping a result first asks the view model to connect, then navigates to the device
        // screen.
        resultsAdapter = new PollResultAdapter((value) -> {
            PollScanResult result = (PollScanResult) value;
            q2.a_2.x("result", result);

            MainViewModel mainViewModel = PollScanFragment.this.getViewModel();
            mainViewModel.connectToFoundDevice(result);

            q2.a_2.Y(PollScanFragment.this).l(R.id.action_pollScan_to_device, null);
            return Unit.INSTANCE;
        });

        RecyclerView recyclerResults = getBinding().recyclerResults;
        requireContext();
        // Vertical orientation; the context lookup above only checks that the fragment is still
        // attached.
        recyclerResults.setLayoutManager(new LinearLayoutManager(1));
        PollResultAdapter pollResultAdapter = PollScanFragment.this.resultsAdapter;

        // The adapter was assigned just above, so this branch is not expected to run.
        if (pollResultAdapter == null) {
            q2.a_2.L1("resultsAdapter");
            throw null;
        }
        recyclerResults.setAdapter(pollResultAdapter);
        recyclerResults.addItemDecoration(new DividerItemDecoration(recyclerResults.getContext()));



        getBinding().btnStartScan.setOnClickListener((v) -> onStartButtonClick(PollScanFragment.this,v));

        LiveData<UiState> state = getViewModel().getState();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();


        // Observing with the view lifecycle owner stops updates after onDestroyView clears the
        // binding, so getBinding is not reached while it is null.
        state.observe(viewLifecycleOwner,
                new ObserverFunctionAdapter((value) -> {
                    UiState uiState = (UiState) value;
                    boolean isScanning = uiState.isPollScanning();

                    getBinding().btnStartScan.setText(isScanning ? "Остановить" : "Начать поиск");
                    View progressBar = getBinding().progressBar;
                    q2.a_2.w("progressBar", progressBar);
                    progressBar.setVisibility(isScanning ? View.VISIBLE : View.GONE);
                    View tvProgress = getBinding().tvProgress;
                    q2.a_2.w("tvProgress", tvProgress);
                    tvProgress.setVisibility(isScanning ? View.VISIBLE : View.GONE);
                    TextView progressTextView = getBinding().tvProgress;
                    // The progress text counts against a fixed 15 addresses, for example
                    // "Опрашиваю адрес 3 / 15...".
                    progressTextView.setText("Опрашиваю адрес " + uiState.getPollScanProgress() + " / 15...");

                    View tvNoResults = getBinding().tvNoResults;
                    q2.a_2.w("tvNoResults", tvNoResults);
                    // The empty-results message shows only once scanning has stopped, so it does
                    // not flash while results are still arriving.
                    tvNoResults.setVisibility(!isScanning && uiState.getPollScanResults().isEmpty() ? View.VISIBLE : View.GONE);

                    PollResultAdapter adapter = PollScanFragment.this.resultsAdapter;

                    if (adapter == null) {
                        q2.a_2.L1("resultsAdapter");
                        throw null;
                    }
                    adapter.submitList(uiState.getPollScanResults());

                    int count = uiState.getPollScanResults().size();
                    TextView tvResultCountView = getBinding().tvResultCount;

                    // While scanning with no results yet the count line is blank; after an empty
                    // scan it says no devices were found.
                    tvResultCountView.setText(count > 0 ? j_2.c("Найдено устройств: ", count): ((!isScanning ? "Устройства не найдены" : "")));

                    return Unit.INSTANCE;
                })
        );
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the binding is null
     * and the check fails.
     */
    private FragmentPollScanBinding getBinding() {
        FragmentPollScanBinding binding = this._binding;
        q2.a_2.u(binding);
        return binding;
    }

    private MainViewModel getViewModel() {
        return (MainViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        q2.a_2.x("inflater", layoutInflater);
        this._binding = FragmentPollScanBinding.inflate(layoutInflater, viewGroup, false);
        FragmentPollScanBinding binding = getBinding();
        LinearLayout root = binding.getRoot();
        q2.a_2.w("getRoot(...)", root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the fragment from holding the destroyed view hierarchy.
        this._binding = null;
    }
}

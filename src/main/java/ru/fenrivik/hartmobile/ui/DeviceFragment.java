/*
 * Drives the main HART device screen: it inflates a view binding, wires buttons and value fields
 * to a MainViewModel kept in the activity's store, and redraws device info, tag, variables and
 * connection status on every state update. Clicks and dialog confirmations reach static handlers,
 * which call the view model or navigate to other screens. Tapping a value opens its trend only
 * when that value is present. An options menu adds the polling-address and tag dialogs,
 * diagnostics and help. The binding exists only between onCreateView and onDestroyView, and
 * observers and the menu are tied to the view lifecycle.
 */
package ru.fenrivik.hartmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import ru.fenrivik.hartmobile.R;
import ru.fenrivik.hartmobile.databinding.FragmentDeviceBinding;
import ru.fenrivik.hartmobile.protocol.HartDeviceInfo;
import ru.fenrivik.hartmobile.protocol.HartFileLogger;
import ru.fenrivik.hartmobile.protocol.HartTagInfo;
import ru.fenrivik.hartmobile.protocol.HartVariables;

/**
 * Main device screen.
 * Shows HART device info, variables, and allows polling.
 */
public final class DeviceFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private FragmentDeviceBinding _binding;
    /**
     * The view model is created on the first getViewModel call and stored in the activity's
     * ViewModelStore, so it outlives this fragment's view and is shared with any other fragment
     * that requests MainViewModel from the same store.
     */
    private final Lazy viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MainViewModel.class), new ActivityViewModelStoreProducer(this), new ActivityViewModelExtrasProducer(null, this), new ActivityViewModelFactoryProducer(this));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this._binding = FragmentDeviceBinding.inflate(inflater, container, false);
        ScrollView root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance can outlive its view (for example on the back stack), so the
        // reference is dropped to release the old view hierarchy.
        this._binding = null;
    }

    private final FragmentDeviceBinding getBinding() {
        FragmentDeviceBinding fragmentDeviceBinding = this._binding;
        // Throws if called after onDestroyView or before onCreateView, such as from a late
        // callback.
        Intrinsics.checkNotNull(fragmentDeviceBinding);
        return fragmentDeviceBinding;
    }

    private final MainViewModel getViewModel() {
        // The first call creates or fetches the view model, so the fragment must already be
        // attached: the producers call requireActivity.
        return (MainViewModel) this.viewModelDelegate.getValue();
    }

    private final void setupMenu() {
        // Bound to the view lifecycle with RESUMED, so the items appear only while the view is
        // resumed and the provider is removed when the view is destroyed; because setupMenu runs
        // on every onViewCreated, this keeps providers from piling up.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onMenuClosed(Menu menu) {
            }

            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                Intrinsics.checkNotNullParameter(menu, "menu");
                Intrinsics.checkNotNullParameter(menuInflater, "menuInflater");
                menuInflater.inflate(R.menu.device_menu, menu);
            }

            @Override
            public void onPrepareMenu(Menu menu) {
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                Intrinsics.checkNotNullParameter(item, "item");
                // Each handled id returns true to consume the click; an unknown id returns false
                // so other menu handlers can take it.
                if (item.getItemId() == R.id.action_address) {
                    DeviceFragment.this.showAddressDialog();
                    return true;
                }
                if (item.getItemId() == R.id.action_write_tag) {
                    DeviceFragment.this.showWriteTagDialog();
                    return true;
                }
                if (item.getItemId() == R.id.action_diagnostics) {
                    // The diagnostics run inside the view model; the toast only confirms that they
                    // started and points to the logs for results.
                    DeviceFragment.this.getViewModel().runDiagnostics();
                    Toast.makeText(DeviceFragment.this.requireContext(), "Диагностика запущена — см. логи", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (item.getItemId() != R.id.action_help) {
                    return false;
                }
                DeviceFragment.this.showHelpDialog();
                return true;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private final void shareLogFile() {
        File logFile = HartFileLogger.INSTANCE.getLogFile();
        // The logger may not have created a file yet, so both null and a missing file lead to the
        // same toast.
        if (logFile == null || !logFile.exists()) {
            Toast.makeText(requireContext(), "Лог-файл не найден", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The authority must match the FileProvider declared for this package; getUriForFile
            // throws IllegalArgumentException when the file lies outside that provider's
            // configured paths, and the catch below reports it.
            Uri uriForFile = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", logFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.putExtra(Intent.EXTRA_SUBJECT, "HART Mobile Log");
            // Without this flag the receiving app cannot read the stream URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Отправить лог"));
        } catch (Exception e) {
            // Any failure, including no app able to handle the chooser, is shown as a long toast
            // with the exception message.
            Toast.makeText(requireContext(), "Ошибка: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private final void showAddressDialog() {
        // The state is null before the first emission; the field then starts at address 0.
        UiState value = getViewModel().getState().getValue();
        int hartAddress = value != null ? value.getHartAddress() : 0;
        EditText editText = new EditText(requireContext());
        // The keyboard offers digits only; signs and decimals are not accepted by default.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(String.valueOf(hartAddress));
        editText.setHint("0–15");
        // A negative button with a null listener only dismisses the dialog.
        new AlertDialog.Builder(requireContext()).setTitle("HART опросный адрес").setMessage("Введите адрес устройства (0 = по умолчанию, 1–15 = multi-drop):").setView(editText).setPositiveButton("OK", new DialogButtonListener(editText, this, 0)).setNegativeButton("Отмена", null).show();
    }

    private static final void applyAddress(EditText editText, DeviceFragment deviceFragment, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(editText, "$input");
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        // toIntOrNull returns null for empty, non-numeric or out-of-int-range text, which falls
        // back to address 0. Larger numbers are clamped down: "42" becomes 15 and "7" stays 7.
        Integer address = StringsKt.toIntOrNull(editText.getText().toString(), 10);
        deviceFragment.getViewModel().setHartAddress(address != null ? RangesKt.coerceAtMost(address.intValue(), 15) : 0);
        // A read is requested right after the address change, so the screen refreshes against the
        // newly chosen device.
        deviceFragment.getViewModel().readVariables();
    }

    private final void showHelpDialog() {
        // Fixed help text; the 2-second refresh it mentions matches the interval passed to
        // startPolling.
        new AlertDialog.Builder(requireContext()).setTitle("HART Mobile — Помощь").setMessage("Приложение для работы с HART-устройствами через модем BriC BT (Bluetooth SPP) или USB Type-C (CP210x).\n\nHART — промышленный протокол связи с датчиками. Скорость 1200 бод, протокол Bell 202 FSK.\n\n═══ ЭКРАН УСТРОЙСТВА ═══\n• Прочитать переменные — однократное чтение PV/SV/TV/QV и тока петли (Команды 1, 2, 3)\n• Автообновление — циклическое чтение раз в 2 сек\n• Адрес HART (меню ⋮) — изменить опросный адрес (0 = обычный, 1–15 = multi-drop)\n\n═══ ПЕРЕМЕННЫЕ УСТРОЙСТВА ═══\nКнопка «Переменные устройства (Cmd 9)» запускает автоматическое сканирование кодов 0–50 через HART Команду 9. Это позволяет обнаружить все специфичные переменные производителя (например, для ELEMER РЭМ: объёмный расход, тотализаторы, температура и др.) без ручного задания кодов.\n\n═══ LOOP TEST ═══\nУправление токовой петлей 4–20 мА (HART Команда 40). Выбор из предустановок или ручной ввод. Обязательно нажмите «Выйти из Loop Test» по завершении!\n\n═══ ПОИСК УСТРОЙСТВ ═══\nПеребирает HART адреса 0–15 и находит все устройства на шине (Команда 0).\n\n═══ DD ФАЙЛЫ ═══\nХранилище DD файлов производителя. Текстовые файлы (.sym, .dd) разбираются и показывают структуру меню. Бинарные файлы (.fm8, .fm6) можно хранить, но их содержимое недоступно для чтения (проприетарный формат FieldComm Group).").setPositiveButton("Понятно", null).show();
    }

    private final void showWriteTagDialog() {
        String currentTag;
        String tagText;
        UiState value = getViewModel().getState().getValue();
        HartTagInfo tagInfo = value != null ? value.getTagInfo() : null;
        EditText editText = new EditText(requireContext());
        editText.setHint("Тэг (до 32 символов)");
        // Falls back to an empty field when there is no state, no tag info or no tag; otherwise
        // the current tag is trimmed of leading and trailing whitespace before it is shown.
        if (tagInfo == null || (currentTag = tagInfo.getTag()) == null || (tagText = StringsKt.trim(currentTag).toString()) == null) {
            tagText = "";
        }
        editText.setText(tagText);
        // LengthFilter truncates typed or pasted text at 32 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        // The keyboard starts in upper case; lowercase can still be entered.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        LinearLayout linearLayout = new LinearLayout(requireContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not density-independent units.
        linearLayout.setPadding(48, 24, 48, 0);
        linearLayout.addView(editText);
        new AlertDialog.Builder(requireContext()).setTitle("Записать тэг устройства").setMessage("HART Long Tag (Cmd 22): до 32 символов, A-Z, 0-9, пробел. Строчные будут заглавными.").setView(linearLayout).setPositiveButton("Записать", new DialogButtonListener(editText, this, 1)).setNegativeButton("Отмена", null).show();
    }

    private static final void applyWriteTag(EditText editText, DeviceFragment deviceFragment, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(editText, "$inputTag");
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        String tag = editText.getText().toString();
        // Empty or whitespace-only input is rejected with a toast. The dialog has already closed,
        // because AlertDialog buttons dismiss it.
        if (StringsKt.isBlank(tag)) {
            Toast.makeText(deviceFragment.requireContext(), "Введите тэг", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(deviceFragment.requireContext(), "Записываю...", Toast.LENGTH_SHORT).show();
            // The text is passed exactly as typed, with no trimming or case change here. The
            // result arrives later through WriteTagCallback, which shows the returned message.
            deviceFragment.getViewModel().writeTag(tag, "", new WriteTagCallback(deviceFragment));
        }
    }

    private static final void readOnce(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.getViewModel().readVariables();
    }

    private static final void togglePolling(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        UiState value = deviceFragment.getViewModel().getState().getValue();
        // A null state counts as not polling, so the first tap before any state starts polling.
        if (value != null && value.isPolling()) {
            deviceFragment.getViewModel().stopPolling();
        } else {
            // 2000 ms is the interval promised by the button label "(2 с)".
            deviceFragment.getViewModel().startPolling(2000L);
        }
    }

    private static final void navigatePollScan(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        // Navigation uses action ids; NavController.navigate throws if the current destination has
        // no such action.
        NavHostFragment.findNavController(deviceFragment).navigate(R.id.action_device_to_pollScan, null);
    }

    private static final void navigateDeviceVariables(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        NavHostFragment.findNavController(deviceFragment).navigate(R.id.action_device_to_deviceVariables, null);
    }

    private static final void navigateDdMenu(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        NavHostFragment.findNavController(deviceFragment).navigate(R.id.action_device_to_ddMenu, null);
    }

    private static final void navigateLoopTest(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        NavHostFragment.findNavController(deviceFragment).navigate(R.id.action_device_to_loopTest, null);
    }

    private static final void trendPv(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        // Each key string here must match a case in navigateToTrend, or the user only sees the "no
        // data" toast.
        deviceFragment.navigateToTrend("pv");
    }

    private static final void trendSv(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.navigateToTrend("sv");
    }

    private static final void trendTv(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.navigateToTrend("tv");
    }

    private static final void trendQv(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.navigateToTrend("qv");
    }

    private static final void trendCurrent(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.navigateToTrend("current");
    }

    private static final void trendPercent(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.navigateToTrend("percent");
    }

    private static final void requestShareLog(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        deviceFragment.shareLogFile();
    }

    private static final void disconnectAndLeave(DeviceFragment deviceFragment, View view) {
        Intrinsics.checkNotNullParameter(deviceFragment, "this$0");
        // The connection is closed before the back stack is popped, so the previous screen opens
        // already disconnected.
        deviceFragment.getViewModel().disconnect();
        NavHostFragment.findNavController(deviceFragment).popBackStack();
    }

    // Entry points used by the shared click and dialog listener classes.

    public static void onReadOnceClicked(DeviceFragment deviceFragment, View view) {
        readOnce(deviceFragment, view);
    }

    public static void onTogglePollingClicked(DeviceFragment deviceFragment, View view) {
        togglePolling(deviceFragment, view);
    }

    public static void onDeviceVariablesClicked(DeviceFragment deviceFragment, View view) {
        navigateDeviceVariables(deviceFragment, view);
    }

    public static void onDdMenuClicked(DeviceFragment deviceFragment, View view) {
        navigateDdMenu(deviceFragment, view);
    }

    public static void onLoopTestClicked(DeviceFragment deviceFragment, View view) {
        navigateLoopTest(deviceFragment, view);
    }

    public static void onPollScanClicked(DeviceFragment deviceFragment, View view) {
        navigatePollScan(deviceFragment, view);
    }

    public static void onPvClicked(DeviceFragment deviceFragment, View view) {
        trendPv(deviceFragment, view);
    }

    public static void onSvClicked(DeviceFragment deviceFragment, View view) {
        trendSv(deviceFragment, view);
    }

    public static void onTvClicked(DeviceFragment deviceFragment, View view) {
        trendTv(deviceFragment, view);
    }

    public static void onQvClicked(DeviceFragment deviceFragment, View view) {
        trendQv(deviceFragment, view);
    }

    public static void onLoopCurrentClicked(DeviceFragment deviceFragment, View view) {
        trendCurrent(deviceFragment, view);
    }

    public static void onPercentClicked(DeviceFragment deviceFragment, View view) {
        trendPercent(deviceFragment, view);
    }

    public static void onShareLogClicked(DeviceFragment deviceFragment, View view) {
        requestShareLog(deviceFragment, view);
    }

    public static void onDisconnectClicked(DeviceFragment deviceFragment, View view) {
        disconnectAndLeave(deviceFragment, view);
    }

    public static void onWriteTagConfirmed(EditText editText, DeviceFragment deviceFragment, DialogInterface dialogInterface, int i) {
        applyWriteTag(editText, deviceFragment, dialogInterface, i);
    }

    public static void onAddressConfirmed(EditText editText, DeviceFragment deviceFragment, DialogInterface dialogInterface, int i) {
        applyAddress(editText, deviceFragment, dialogInterface, i);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        setupMenu();
        // Listeners are attached to the freshly inflated binding each time the view is created.
        // Each FragmentClickListener carries this fragment and an index, and each view gets its
        // own index.
        getBinding().btnReadOnce.setOnClickListener(new FragmentClickListener(this, 0));
        getBinding().btnTogglePolling.setOnClickListener(new FragmentClickListener(this, 5));
        getBinding().btnDeviceVariables.setOnClickListener(new FragmentClickListener(this, 6));
        getBinding().btnDdMenu.setOnClickListener(new FragmentClickListener(this, 7));
        getBinding().btnLoopTest.setOnClickListener(new FragmentClickListener(this, 8));
        getBinding().btnPollScan.setOnClickListener(new FragmentClickListener(this, 9));
        getBinding().tvPv.setOnClickListener(new FragmentClickListener(this, 10));
        getBinding().tvSv.setOnClickListener(new FragmentClickListener(this, 11));
        getBinding().tvTv.setOnClickListener(new FragmentClickListener(this, 12));
        getBinding().tvQv.setOnClickListener(new FragmentClickListener(this, 13));
        getBinding().tvLoopCurrent.setOnClickListener(new FragmentClickListener(this, 1));
        getBinding().tvPercent.setOnClickListener(new FragmentClickListener(this, 2));
        getBinding().btnShareLog.setOnClickListener(new FragmentClickListener(this, 3));
        getBinding().btnDisconnect.setOnClickListener(new FragmentClickListener(this, 4));
        // Observing with the view lifecycle owner stops updates at onDestroyView, so the renderer
        // never reaches getBinding after the binding is cleared; LiveData also delivers the
        // current value when the view starts.
        LiveData<UiState> state = getViewModel().getState();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

        // Renders every state update into the views.
        final class StateRenderer extends Lambda implements Function1 {
            public StateRenderer() {
                // The 1 is the arity required by Function1.
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                // The generic bridge casts the value to UiState and returns Unit, as Function1
                // requires.
                invoke((UiState) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(UiState uiState) {
                HartDeviceInfo deviceInfo = uiState.getDeviceInfo();
                // Each section is written only when its data is non-null, so the views keep their
                // last values when a later state leaves a part empty.
                if (deviceInfo != null) {
                    getBinding().tvManufacturer.setText(deviceInfo.getManufacturerName() + " (0x" + deviceInfo.getManufacturerIdHex() + ")");
                    getBinding().tvDeviceId.setText("ID: " + deviceInfo.getDeviceIdHex() + "  Type: 0x" + deviceInfo.getDeviceTypeHex());
                    getBinding().tvHartRevision.setText("HART rev: " + deviceInfo.getHartRevision());
                    getBinding().tvDeviceRevision.setText("Dev rev: " + deviceInfo.getDeviceRevision());
                }
                HartTagInfo tagInfo = uiState.getTagInfo();
                if (tagInfo != null) {
                    // A blank tag shows a placeholder instead of empty text.
                    getBinding().tvTagName.setText(StringsKt.isBlank(tagInfo.getTag()) ? "(тэг не задан)" : tagInfo.getTag());
                    getBinding().tvDescriptor.setText(tagInfo.getDescriptor());
                    getBinding().tvDate.setText(tagInfo.getDate());
                }
                HartVariables variables = uiState.getVariables();
                if (variables != null) {
                    getBinding().tvPv.setText(variables.getPvStr());
                    getBinding().tvSv.setText(variables.getSvStr());
                    getBinding().tvTv.setText(variables.getTvStr());
                    getBinding().tvQv.setText(variables.getQvStr());
                    getBinding().tvLoopCurrent.setText(variables.getCurrentStr());
                    getBinding().tvPercent.setText(variables.getPercentStr());
                }
                getBinding().btnTogglePolling.setText(uiState.isPolling() ? "Стоп автообновления" : "Автообновление (2 с)");
                Pair<String, Integer> statusAndColor;
                // Status is picked in priority order: an error wins over polling, polling over
                // known device info, device info over a bare connection, and anything else shows
                // the plain connected text. For example, an ERROR state during polling shows the
                // error. The second value is an ARGB colour passed straight to setTextColor.
                if (uiState.getConnectionState() == ConnectionState.ERROR) {
                    statusAndColor = new Pair<>("Ошибка: " + uiState.getErrorMessage(), -2937041);
                } else if (uiState.isPolling()) {
                    statusAndColor = new Pair<>("Опрос HART…", -13070788);
                } else if (uiState.getDeviceInfo() != null) {
                    statusAndColor = new Pair<>("HART подключён · " + uiState.getDeviceInfo().getManufacturerName(), -13070788);
                } else if (uiState.getConnectionState() == ConnectionState.CONNECTED) {
                    // CONNECTED without device info means the link is up but no HART identity has
                    // been read.
                    statusAndColor = new Pair<>("Bluetooth OK, HART не отвечает — проверьте модем", -1683200);
                } else {
                    statusAndColor = new Pair<>("Подключено", -13070788);
                }
                String statusText = statusAndColor.getFirst();
                int statusColor = statusAndColor.getSecond().intValue();
                getBinding().tvConnectionStatus.setText(statusText);
                getBinding().tvConnectionStatus.setTextColor(statusColor);
            }
        }

        StateRenderer stateRenderer = new StateRenderer();
        state.observe(viewLifecycleOwner, new StateObserver(stateRenderer));
    }

    private final void navigateToTrend(String trendVar) {
        HartVariables variables;
        UiState value = getViewModel().getState().getValue();
        // Without a state or variables it returns silently, with no toast.
        if (value == null || (variables = value.getVariables()) == null) {
            return;
        }
        // A string switch: dispatch is by hashCode, and each case checks equals again because
        // different strings can share a hash. An unknown name and a missing value both end with
        // the same toast. For example, "pv" has hash 3590, passes equals, and then continues only
        // if getPv() is non-null.
        switch (trendVar.hashCode()) {
            case -678927291:
                // The percent trend is allowed when a percent range is present; the other names
                // check their own value.
                if (!trendVar.equals("percent") || variables.getPercentRange() == null) {
                    Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 3590:
                if (!trendVar.equals("pv") || variables.getPv() == null) {
                    Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 3621:
                if (!trendVar.equals("qv") || variables.getQv() == null) {
                    Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 3683:
                if (!trendVar.equals("sv") || variables.getSv() == null) {
                    Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 3714:
                if (!trendVar.equals("tv") || variables.getTv() == null) {
                    Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 1126940025:
                if (!trendVar.equals("current") || variables.getLoopCurrentMa() == null) {
                    Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                Toast.makeText(requireContext(), "Нет данных", Toast.LENGTH_SHORT).show();
                return;
        }
        // Polling is stopped before the trend screen opens, so this screen's polling does not keep
        // running while the trend is shown.
        getViewModel().stopPolling();
        Bundle bundle = new Bundle();
        // The chosen variable name is handed to the trend destination under the "trendVar"
        // argument key.
        bundle.putString("trendVar", trendVar);
        NavHostFragment.findNavController(this).navigate(R.id.action_device_to_trend, bundle);
    }
}

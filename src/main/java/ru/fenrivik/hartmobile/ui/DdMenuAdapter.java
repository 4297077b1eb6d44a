/*
 * Shows the entries of a DD menu in a RecyclerView, one row per DdMenuItem, and passes a tapped
 * item to the callback given at construction. submitList sets the items together with the
 * DdDocument used to look up their menus, variables and commands. updateResults swaps in a map
 * from command number to result text. Both redraw every row. Rows are bound only after a document
 * has been submitted, and VH.bind chooses the label, type tag, help and result display by the
 * item's subtype.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import ru.fenrivik.hartmobile.databinding.ItemDdMenuBinding;
import ru.fenrivik.hartmobile.dd.DdCommand;
import ru.fenrivik.hartmobile.dd.DdDocument;
import ru.fenrivik.hartmobile.dd.DdMenu;
import ru.fenrivik.hartmobile.dd.DdMenuItem;
import ru.fenrivik.hartmobile.dd.DdVariable;

public final class DdMenuAdapter extends RecyclerView.Adapter<DdMenuAdapter.VH> {

    /**
     * Receives the tapped DdMenuItem. It is called through notifyItemClick, never directly from a
     * view.
     */
    private final Function1 onItemClick;
    /**
     * Starts empty, so getItemCount is 0 until the first submitList.
     */
    private List<? extends DdMenuItem> items = CollectionsKt.emptyList();
    /**
     * Null until submitList is called. While it is null, onBindViewHolder binds nothing.
     */
    private DdDocument doc;
    /**
     * Keyed by command number and read only by Cmd rows. It starts empty, so no row shows a result
     * until updateResults supplies one.
     */
    private Map<Integer, String> results = MapsKt.emptyMap();

    public DdMenuAdapter(Function1<DdMenuItem, Unit> function) {
        Intrinsics.checkNotNullParameter(function, "onItemClick");
        this.onItemClick = function;
    }

    public final void submitList(List<? extends DdMenuItem> list, DdDocument ddDocument) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(ddDocument, "document");
        this.items = list;
        this.doc = ddDocument;
        // Redraws every row instead of diffing, so a new list of any length, including an empty
        // one, is shown as given.
        notifyDataSetChanged();
    }

    public final void updateResults(Map<Integer, String> map) {
        Intrinsics.checkNotNullParameter(map, "newResults");
        // Replaces the whole map. A command missing from the new map has its result line hidden at
        // the next bind.
        this.results = map;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return new VH(ItemDdMenuBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        Intrinsics.checkNotNullParameter(vh, "holder");
        DdMenuItem ddMenuItem = items.get(position);
        DdDocument ddDocument = doc;
        // Returns before both bind and setOnClickListener, so a reused holder keeps its previous
        // content and click listener.
        if (ddDocument == null) return;
        vh.bind(ddMenuItem, ddDocument, results);
        // The listener is set on each bind so that a recycled holder reports the item now at this
        // position, not the one it first showed.
        vh.itemView.setOnClickListener(view -> notifyItemClick(this, ddMenuItem, view));
    }

    public static final class VH extends RecyclerView.ViewHolder {

        private final ItemDdMenuBinding binding;

        public VH(ItemDdMenuBinding itemDdMenuBinding) {
            super(itemDdMenuBinding.getRoot());
            Intrinsics.checkNotNullParameter(itemDdMenuBinding, "b");
            this.binding = itemDdMenuBinding;
        }

        // A blank label from the DD falls back to the item's name; a missing one to the item's own label.
        public final void bind(DdMenuItem ddMenuItem, DdDocument ddDocument, Map<Integer, String> map) {
            Intrinsics.checkNotNullParameter(ddMenuItem, "item");
            Intrinsics.checkNotNullParameter(ddDocument, "doc");
            Intrinsics.checkNotNullParameter(map, "results");
            boolean isSubMenu = ddMenuItem instanceof DdMenuItem.SubMenu;
            if (isSubMenu) {
                DdMenuItem.SubMenu subMenu = (DdMenuItem.SubMenu) ddMenuItem;
                // Menus are looked up by the submenu's name. If the DD menu has label "  ", the
                // row shows the name. If no DD menu exists and the item's own label is "", the row
                // again shows the name.
                DdMenu ddMenu = ddDocument.getMenus().get(subMenu.getName());
                String label = ddMenu != null ? ddMenu.getLabel() : null;
                if (label != null && StringsKt.isBlank(label)) {
                    label = subMenu.getName();
                }
                if (label == null) {
                    label = subMenu.getLabel();
                    if (StringsKt.isBlank(label)) {
                        label = subMenu.getName();
                    }
                }
                this.binding.tvLabel.setText(label);
                this.binding.tvType.setText("МЕНЮ >");
                this.binding.tvType.setTextColor(-15374912);
                // Help and result are hidden explicitly because the holder may be reused from a
                // Var or Cmd row that showed them.
                View helpView = this.binding.tvHelp;
                Intrinsics.checkNotNullExpressionValue(helpView, "tvHelp");
                helpView.setVisibility(View.GONE);
                View resultView = this.binding.tvResult;
                Intrinsics.checkNotNullExpressionValue(resultView, "tvResult");
                resultView.setVisibility(View.GONE);
                return;
            }
            if (ddMenuItem instanceof DdMenuItem.Var) {
                DdMenuItem.Var var = (DdMenuItem.Var) ddMenuItem;
                // Variables are looked up by name. An unknown name leaves ddVariable null and
                // drives every fallback below.
                DdVariable ddVariable = ddDocument.getVariables().get(var.getName());
                String label = ddVariable != null ? ddVariable.getLabel() : null;
                TextView tvLabel = this.binding.tvLabel;
                if (label != null && StringsKt.isBlank(label)) {
                    label = var.getName();
                }
                if (label == null) {
                    label = var.getLabel();
                    if (StringsKt.isBlank(label)) {
                        label = var.getName();
                    }
                }
                tvLabel.setText(label);
                // Class and type are joined with a space and trimmed, so an empty class with type
                // "float" gives "float". A variable that is missing from the DD is tagged
                // "VARIABLE".
                this.binding.tvType.setText(ddVariable != null ? StringsKt.trim(ddVariable.getClassDd() + " " + ddVariable.getType()).toString() : "VARIABLE");
                this.binding.tvType.setTextColor(-11184811);
                TextView tvHelp = this.binding.tvHelp;
                String help = ddVariable != null ? ddVariable.getHelp() : null;
                // A missing help becomes "" so that a recycled row's old help text is cleared, not
                // kept.
                if (help == null) {
                    help = "";
                }
                tvHelp.setText(help);
                View helpView = this.binding.tvHelp;
                Intrinsics.checkNotNullExpressionValue(helpView, "tvHelp");
                String helpText = ddVariable != null ? ddVariable.getHelp() : null;
                // Help is shown only when it has non-whitespace text. Help that is null, empty or
                // only spaces hides the line.
                helpView.setVisibility(helpText != null && !StringsKt.isBlank(helpText) ? View.VISIBLE : View.GONE);
                View resultView = this.binding.tvResult;
                Intrinsics.checkNotNullExpressionValue(resultView, "tvResult");
                resultView.setVisibility(View.GONE);
                return;
            }
            if (ddMenuItem instanceof DdMenuItem.Cmd) {
                DdMenuItem.Cmd cmd = (DdMenuItem.Cmd) ddMenuItem;
                // Commands are keyed by number, boxed to Integer for the map lookup.
                DdCommand ddCommand = ddDocument.getCommands().get(Integer.valueOf(cmd.getNumber()));
                String label = ddCommand != null ? ddCommand.getLabel() : null;
                TextView tvLabel = this.binding.tvLabel;
                if (label != null && StringsKt.isBlank(label)) {
                    // A blank DD label becomes a generated one, for example command 48 gives "Cmd
                    // 48".
                    label = "Cmd " + cmd.getNumber();
                }
                if (label == null) {
                    label = cmd.getLabel();
                    if (StringsKt.isBlank(label)) {
                        label = "Cmd " + cmd.getNumber();
                    }
                }
                tvLabel.setText(label);
                // The tag always carries the command number, even when the label already shows it.
                this.binding.tvType.setText("CMD " + cmd.getNumber());
                this.binding.tvType.setTextColor(-13730510);
                View helpView = this.binding.tvHelp;
                Intrinsics.checkNotNullExpressionValue(helpView, "tvHelp");
                helpView.setVisibility(View.GONE);
                // Looked up by the same command number as the DD entry. With no entry, the result
                // line is hidden below.
                String result = map.get(Integer.valueOf(cmd.getNumber()));
                if (result != null) {
                    this.binding.tvResult.setText(result);
                    View resultView = this.binding.tvResult;
                    Intrinsics.checkNotNullExpressionValue(resultView, "tvResult");
                    resultView.setVisibility(View.VISIBLE);
                    // Results that start with one of the failure phrases are red, the exact pending
                    // text "Чтение..." is grey, and anything else counts as a value.
                    this.binding.tvResult.setTextColor((StringsKt.startsWith(result, "Ошибка", false) || StringsKt.startsWith(result, "Нет ответа", false) || StringsKt.startsWith(result, "Не поддерживается", false)) ? -2937041 : Intrinsics.areEqual(result, "Чтение...") ? -9079435 : -14983648);
                    return;
                }
                View resultView = this.binding.tvResult;
                Intrinsics.checkNotNullExpressionValue(resultView, "tvResult");
                resultView.setVisibility(View.GONE);
                return;
            }
            // A Method is not looked up in the document and uses only its own label, falling back
            // to its name. An item of any other subtype matches no branch and leaves the row's
            // views unchanged.
            if (ddMenuItem instanceof DdMenuItem.Method) {
                DdMenuItem.Method method = (DdMenuItem.Method) ddMenuItem;
                TextView tvLabel = this.binding.tvLabel;
                String label = method.getLabel();
                if (StringsKt.isBlank(label)) {
                    label = method.getName();
                }
                tvLabel.setText(label);
                this.binding.tvType.setText("МЕТОД");
                this.binding.tvType.setTextColor(-9823334);
                View helpView = this.binding.tvHelp;
                Intrinsics.checkNotNullExpressionValue(helpView, "tvHelp");
                helpView.setVisibility(View.GONE);
                View resultView = this.binding.tvResult;
                Intrinsics.checkNotNullExpressionValue(resultView, "tvResult");
                resultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static target of the click lambda in onBindViewHolder. It forwards the captured item to
     * onItemClick and does not use the clicked view.
     */
    private static void notifyItemClick(DdMenuAdapter ddMenuAdapter, DdMenuItem ddMenuItem, View view) {
        Intrinsics.checkNotNullParameter(ddMenuAdapter, "this$0");
        Intrinsics.checkNotNullParameter(ddMenuItem, "$item");
        ddMenuAdapter.onItemClick.invoke(ddMenuItem);
    }
}

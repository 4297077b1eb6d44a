/*
 * Shows a live trend of one HART variable, chosen by the "trendVar" argument, by reading the view
 * model's variables once a second in a coroutine tied to the view lifecycle. Each usable reading
 * is added to the trend view, shown as the current value with its unit, and folded into running
 * min/max fields. The clear button resets the chart and statistics while polling continues. The
 * polling job is cancelled in onDestroyView before the binding is released.
 */
package ru.fenrivik.hartmobile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.fenrivik.hartmobile.databinding.FragmentTrendBinding
import ru.fenrivik.hartmobile.protocol.HartParser
import ru.fenrivik.hartmobile.protocol.HartVariables

class TrendFragment : Fragment() {

    private var _binding: FragmentTrendBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView sets the backing field to null.
     */
    private val binding get() = _binding!!

    val viewModel: MainViewModel by activityViewModels()

    private val trendVar: String by lazy {
        // Falls back to "pv" when no argument is given, and is read only once because of lazy.
        arguments?.getString("trendVar") ?: "pv"
    }

    private var pollJob: Job? = null
    private var pointCount = 0
    /**
     * The min and max start at opposite extremes so the first reading sets both; for example, a
     * first value of 4.0 makes min and max 4.0.
     */
    private var varMin = Float.MAX_VALUE
    private var varMax = -Float.MAX_VALUE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTrendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Заголовок и единица измерения — статичны, вычисляются один раз
        val (title, staticUnit) = when (trendVar) {
            "pv"      -> "PV (первичная переменная)"          to ""
            "sv"      -> "SV (вторичная переменная)"          to ""
            "tv"      -> "TV (третичная переменная)"          to ""
            "qv"      -> "QV (четвертичная переменная)"       to ""
            "current" -> "Ток петли"                          to "мА"
            "percent" -> "% диапазона"                        to "%"
            else      -> "Тренд"                              to ""
        }
        binding.tvTrendTitle.text = title

        binding.btnClearTrend.setOnClickListener { onClearClicked(it) }

        startPolling(staticUnit)
    }

    private fun startPolling(fixedUnit: String) {
        // Launched in the view lifecycle scope so it cannot outlive the view.
        pollJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                // The read runs on the IO dispatcher, and the result comes back on the main thread
                // before any view is touched.
                val vars = withContext(Dispatchers.IO) {
                    viewModel.readVariablesForTrend()
                }
                vars?.let { v ->
                    val (value, dynUnitCode) = extractValue(v)
                    // Null, infinite or NaN readings add no point and leave the statistics
                    // unchanged, and the one-second delay still follows.
                    if (value == null || value.isInfinite() || value.isNaN()) return@let

                    // Единица: fixedUnit для current/percent, dynUnitCode для pv/sv/tv/qv
                    val unit = when {
                        // A fixed unit wins; pv, sv, tv and qv have none, so their unit code is
                        // named, and an unknown code gives an empty label.
                        fixedUnit.isNotEmpty()  -> fixedUnit
                        dynUnitCode != null     -> HartParser.unitName(dynUnitCode) ?: ""
                        else                    -> ""
                    }
                    binding.trendView.setUnitLabel(unit)
                    binding.trendView.addPoint(value)

                    if (value < varMin) varMin = value
                    if (value > varMax) varMax = value
                    pointCount++

                    val nf = String.format("%.4f %s", value, unit)
                    binding.tvCurrentValue.text = nf
                    binding.tvMinMax.text = String.format(
                        "Min: %.4f / Max: %.4f",
                        varMin, varMax
                    )
                }

                // The pause follows the read, so the period is one second plus the read time.
                delay(1000)
            }
        }
    }

    /** Возвращает (значение, код единицы или null); (null, null) для неизвестной переменной */
    private fun extractValue(v: HartVariables): Pair<Float?, Int?> = when (trendVar) {
        "pv"      -> Pair(v.pv,           v.pvUnit)
        "sv"      -> Pair(v.sv,           v.svUnit)
        "tv"      -> Pair(v.tv,           v.tvUnit)
        "qv"      -> Pair(v.qv,           v.qvUnit)
        "current" -> Pair(v.loopCurrentMa, null)
        "percent" -> Pair(v.percentRange,  null)
        else      -> Pair(null,            null)
    }

    private fun onClearClicked(view: View?) {
        // Очистить тренд: сброс данных и статистики без остановки опроса
        binding.trendView.clear()
        pointCount = 0
        // Restoring the sentinels makes the next valid reading restart min and max.
        varMin = Float.MAX_VALUE
        varMax = -Float.MAX_VALUE
        binding.tvMinMax.text = "Min: — / Max: —"
        binding.tvCurrentValue.text = "—"
    }

    override fun onDestroyView() {
        // Cancelling first stops the loop at its next suspension point, before the binding becomes
        // null.
        pollJob?.cancel()
        super.onDestroyView()
        _binding = null
    }
}

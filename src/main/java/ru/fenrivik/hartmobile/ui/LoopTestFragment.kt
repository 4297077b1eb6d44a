/*
 * Lets the user fix the loop current, or leave that mode, through the activity-scoped
 * MainViewModel. Preset buttons and the manual field call loopTestSet, and the exit button calls
 * loopTestExit. The observed state shows the active current and the status message, and decides
 * whether exit is enabled.
 */
package ru.fenrivik.hartmobile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import ru.fenrivik.hartmobile.databinding.FragmentLoopTestBinding

/**
 * Loop Test: фиксированный ток петли (HART Cmd 40) из предустановок или ручного ввода, и выход из режима.
 */
class LoopTestFragment : Fragment() {

    private var _binding: FragmentLoopTestBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it after the view is destroyed
     * throws NullPointerException.
     */
    private val binding get() = _binding!!

    val viewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoopTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val presets = mapOf(
            binding.btn3p6 to 3.6f, binding.btn4 to 4f, binding.btn8 to 8f, binding.btn12 to 12f,
            binding.btn16 to 16f, binding.btn20 to 20f, binding.btn21p5 to 21.5f,
        )
        presets.forEach { (button, ma) -> button.setOnClickListener { viewModel.loopTestSet(ma) } }

        binding.btnSetManual.setOnClickListener {
            // Accepts a comma as the decimal separator, so "12,5" becomes 12.5. Empty or
            // non-numeric input yields null and shows a toast instead of calling the view model.
            val ma = binding.etManual.text?.toString()?.trim()?.replace(',', '.')?.toFloatOrNull()
            if (ma == null) Toast.makeText(requireContext(), "Введите ток, мА", Toast.LENGTH_SHORT).show()
            else viewModel.loopTestSet(ma)
        }
        binding.btnExitLoop.setOnClickListener { viewModel.loopTestExit() }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed. The exit
        // button stays disabled unless loopState is ACTIVE.
        viewModel.state.observe(viewLifecycleOwner) { s ->
            binding.tvActiveCurrent.text = s.loopCurrent?.let { "%.3f мА".format(it) } ?: "—"
            binding.tvMessage.text = s.statusMessage ?: ""
            binding.btnExitLoop.isEnabled = s.loopState == LoopTestState.ACTIVE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

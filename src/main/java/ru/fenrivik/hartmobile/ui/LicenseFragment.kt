/*
 * Shows the device's activation ID and the license state read from LicenseManager, and lets the
 * user copy the ID, open the activation bot, submit a code or keep using the trial. onViewCreated
 * creates the LicenseManager before calling updateUi and setupListeners, since both depend on it.
 * The companion handlers reach into the fragment's licenseManager and binding, so they only work
 * while the view exists. A licensed status or a successful activation navigates up, and the system
 * Back button sends the task to the background instead of leaving this screen.
 */
package ru.fenrivik.hartmobile.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ru.fenrivik.hartmobile.databinding.FragmentLicenseBinding
import ru.fenrivik.hartmobile.license.ActivationResult
import ru.fenrivik.hartmobile.license.LicenseManager
import ru.fenrivik.hartmobile.license.LicenseStatus

/**
 * Экран активации лицензии.
 *
 * Пользователь может:
 * - Увидеть уникальный Activation ID
 * - Скопировать ID в буфер обмена
 * - Открыть Telegram-бот для получения кода активации
 * - Ввести код активации
 * - Продолжить пробный период (пока не истёк)
 */
class LicenseFragment : Fragment() {

    private var _binding: FragmentLicenseBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onViewCreated, so any handler that runs before then would fail with
     * UninitializedPropertyAccessException.
     */
    private lateinit var licenseManager: LicenseManager

    // URL Telegram-бота
    private val TELEGRAM_BOT_URL = "https://t.me/sample_activation_helper"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent leaves attaching the view to the fragment framework.
        _binding = FragmentLicenseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        licenseManager = LicenseManager(requireContext())

        // Перехват системной кнопки «Назад»
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Сворачивание приложения при нажатии «Назад» на экране лицензии
            requireActivity().moveTaskToBack(true)
        }

        updateUi()
        setupListeners()
    }

    // ── UI ───────────────────────────────────────────────────────────────────

    private fun updateUi() {
        val id = licenseManager.getActivationId()
        binding.tvActivationId.text = id

        // The screen never shows a licensed state: for a yearly or permanent license it just
        // returns to the previous destination.
        when (licenseManager.getStatus()) {
            LicenseStatus.TRIAL_ACTIVE -> {
                val days = licenseManager.getTrialDaysLeft()
                binding.tvLicenseStatus.text = "Пробный период: осталось $days ${daysWord(days)}"
                // The ARGB hex literals don't fit in Int, so they are Long, and toInt keeps the
                // same bits as a negative Int colour.
                binding.tvLicenseStatus.setTextColor(0xFF388E3C.toInt())
                // The continue button is made visible only in the active-trial branch and hidden
                // in both expired branches.
                binding.btnContinueTrial.visibility = View.VISIBLE
                binding.btnContinueTrial.text =
                    "Продолжить пробный период (осталось $days ${daysWord(days)})"
            }
            LicenseStatus.TRIAL_EXPIRED -> {
                binding.tvLicenseStatus.text = "Пробный период завершён"
                binding.tvLicenseStatus.setTextColor(0xFFD32F2F.toInt())
                binding.btnContinueTrial.visibility = View.GONE
            }
            LicenseStatus.YEAR_EXPIRED -> {
                binding.tvLicenseStatus.text = "Срок годовой лицензии истёк — требуется обновление"
                binding.tvLicenseStatus.setTextColor(0xFFE65100.toInt())
                binding.btnContinueTrial.visibility = View.GONE
            }
            LicenseStatus.LICENSED_YEAR, LicenseStatus.LICENSED_FOREVER -> {
                // Лицензия активна — закрываем экран
                findNavController().navigateUp()
            }
        }
    }

    /**
     * Chooses the Russian plural form from the last one or two digits: 1 and 21 give "день", 2 and
     * 22 give "дня", while 11 to 14, 5 and 0 give "дней". For example, 112 has a last digit of 2
     * but ends in 12, so it gives "дней".
     */
    private fun daysWord(days: Int): String = when {
        days % 10 == 1 && days % 100 != 11 -> "день"
        days % 10 in 2..4 && days % 100 !in 12..14 -> "дня"
        else -> "дней"
    }

    // ── Обработчики ──────────────────────────────────────────────────────────

    private fun setupListeners() {
        // Each button gets a LicenseClickListener built with this fragment and its own index from
        // 0 to 3.
        binding.btnCopyId.setOnClickListener(LicenseClickListener(this, 0))
        binding.btnTelegram.setOnClickListener(LicenseClickListener(this, 1))
        binding.btnActivate.setOnClickListener(LicenseClickListener(this, 2))
        binding.btnContinueTrial.setOnClickListener(LicenseClickListener(this, 3))
    }

    companion object {
        // Скопировать Activation ID в буфер обмена
        @JvmStatic
        fun onCopyIdClick(fragment: LicenseFragment, view: View): Unit = with(fragment) {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Activation ID", licenseManager.getActivationId())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "ID скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        }

        // Открыть Telegram-бот
        @JvmStatic
        fun onTelegramClick(fragment: LicenseFragment, view: View): Unit = with(fragment) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(TELEGRAM_BOT_URL))
            startActivity(intent)
        }

        // Активировать код
        @JvmStatic
        fun onActivateClick(fragment: LicenseFragment, view: View): Unit = with(fragment) {
            // Null text becomes an empty string and surrounding spaces are trimmed, so input
            // shorter than 10 characters never reaches LicenseManager.
            val code = binding.etCode.text?.toString()?.trim() ?: ""
            if (code.length < 10) {
                Toast.makeText(requireContext(), "Введите код активации", Toast.LENGTH_SHORT).show()
                return@with
            }
            // Both success results leave the screen. An invalid code keeps the screen and the
            // entered text so the user can correct it.
            when (licenseManager.activateCode(code)) {
                ActivationResult.SUCCESS_YEAR -> {
                    Toast.makeText(requireContext(), "Лицензия активирована на 1 год!", Toast.LENGTH_LONG).show()
                    findNavController().navigateUp()
                }
                ActivationResult.SUCCESS_FOREVER -> {
                    Toast.makeText(requireContext(), "Постоянная лицензия активирована!", Toast.LENGTH_LONG).show()
                    findNavController().navigateUp()
                }
                ActivationResult.INVALID_CODE -> {
                    Toast.makeText(
                        requireContext(),
                        "Неверный код. Проверьте правильность ввода и соответствие ID устройства.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        // Продолжить пробный период
        @JvmStatic
        fun onContinueTrialClick(fragment: LicenseFragment, view: View): Unit = with(fragment) {
            // Changes no license state. It only returns to the previous destination, and the
            // button is reachable only while the trial is active.
            findNavController().navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the destroyed view from being held while the fragment
        // instance lives on.
        _binding = null
    }
}

package ru.fenrivik.hartmobile.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.fenrivik.hartmobile.databinding.FragmentDdMenuBinding
import ru.fenrivik.hartmobile.dd.DdDocument
import ru.fenrivik.hartmobile.dd.DdManager
import ru.fenrivik.hartmobile.dd.DdMenu
import ru.fenrivik.hartmobile.dd.DdMenuItem

/**
 * Вкладка "DD Меню".
 *
 * Управляет двумя режимами:
 *   1. Файловый менеджер DD (список DD файлов + импорт через системный пикер)
 *   2. Навигация по меню (стек вложенных меню)
 */
class DdMenuFragment : Fragment() {

    private var _binding: FragmentDdMenuBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the coroutines that use it run in the
     * view's lifecycle scope, so they are cancelled before it is cleared.
     */
    private val binding get() = _binding!!
    private val viewModel: MainViewModel by activityViewModels()

    // Текущий загруженный DD документ
    private var currentDoc: DdDocument? = null

    // Стек меню для навигации назад
    private var menuStack = ArrayDeque<DdMenu>()

    private lateinit var menuAdapter: DdMenuAdapter
    private lateinit var filesAdapter: DdFilesAdapter

    // Запуск системного пикера файлов (SAF — любой провайдер: Downloads, Files, Drive)
    private val filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onFilePicked(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDdMenuBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupFilesList()
        setupMenuList()

        binding.btnImportDd.setOnClickListener(DdMenuClickListener(this, 0))
        binding.btnBack.setOnClickListener(DdMenuClickListener(this, 1))

        // Наблюдаем результаты прочитанных переменных → подставляем в меню
        viewModel.ddResults.observe(viewLifecycleOwner) { results ->
            menuAdapter.updateResults(results)
        }

        // Если в state уже есть deviceInfo — автоматически ищем совпадающий DD файл
        val state = viewModel.state.value
        // -1 stands for "no device info"; the automatic DD lookup runs only when both the
        // manufacturer and device type are known and non-negative.
        val mfr   = state?.deviceInfo?.manufacturerId ?: -1
        val dtype = state?.deviceInfo?.deviceType     ?: -1
        // The context is taken before the coroutine starts so the IO block doesn't call
        // requireContext on a worker thread or after the fragment is detached.
        val ctx   = requireContext()

        if (mfr >= 0 && dtype >= 0) {
            // Ищем DD файл для подключённого устройства. Если нашли — открываем автоматически.
            viewLifecycleOwner.lifecycleScope.launch {
                // The lookup runs on IO; openDocument and showFilesList touch views, so they run
                // after withContext returns on the main dispatcher.
                val found = withContext(Dispatchers.IO) { DdManager.findForDevice(ctx, mfr, dtype) }
                if (found != null) openDocument(found)
                else showFilesList()
            }
        } else {
            showFilesList()
        }
    }

    // ── Список файлов ─────────────────────────────────────────────────────────

    private fun setupFilesList() {
        filesAdapter = DdFilesAdapter(
            { fileName ->
                val ctx = requireContext()
                viewLifecycleOwner.lifecycleScope.launch {
                    val doc = withContext(Dispatchers.IO) {
                        DdManager.load(ctx, fileName)
                    }
                    if (doc != null) openDocument(doc)
                    else {
                        // Если это бинарный файл — показываем понятное сообщение
                        val isBinary = withContext(Dispatchers.IO) {
                            // The load failed, so the same path under filesDir/dd_files is checked
                            // for binary content to pick a clearer message.
                            DdManager.isBinaryFile(File(ctx.filesDir, "dd_files/$fileName"))
                        }
                        val msg = if (isBinary)
                            "Бинарный DD файл (.fm8/.fm6) — чтение структуры недоступно"
                        else
                            "Ошибка чтения файла"
                        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
                    }
                }
            },
            { fileName ->
                DdManager.deleteFile(requireContext(), fileName)
                if (currentDoc?.fileName == fileName) { currentDoc = null; menuStack.clear(); showFilesList() }
                refreshFilesList()
            }
        )
        binding.recyclerFiles.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerFiles.adapter = filesAdapter
    }

    private fun refreshFilesList() {
        val files = DdManager.listFiles(requireContext())
        binding.tvNoFiles.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        filesAdapter.submitList(files.map { it.name })
    }

    private fun showFilesList() {
        binding.layoutFiles.visibility = View.VISIBLE
        binding.layoutMenu.visibility  = View.GONE
        refreshFilesList()
    }

    // ── Импорт файла через системный пикер (SAF) ─────────────────────────────

    private fun openFilePicker() {
        // */* — принимаем любой файл
        filePicker.launch("*/*")
    }

    /** URI выбранного файла получен от системного пикера */
    private fun onFilePicked(uri: Uri?) {
        if (uri == null) return

        val ctx = requireContext()

        // Получаем ФАКТИЧЕСКОЕ имя файла (с реальным расширением .sym/.fm6/.fm8/...)
        // OpenableColumns.DISPLAY_NAME поддерживают все SAF провайдеры
        val originalName = ctx.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIdx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            // moveToFirst's result is ignored; on an empty cursor getString can fail, while a
            // missing DISPLAY_NAME column gives the fallback name.
            cursor.moveToFirst()
            if (nameIdx >= 0) cursor.getString(nameIdx) else "dd_file.bin"
        } ?: "dd_file.bin"

        // Блокируем кнопку импорта на время импорта
        binding.btnImportDd.isEnabled = false

        viewLifecycleOwner.lifecycleScope.launch {
            val doc = withContext(Dispatchers.IO) {
                DdManager.importFromUri(ctx, uri, originalName)
            }
            // The button is re-enabled before checking the result, so a failed import never leaves
            // it locked.
            binding.btnImportDd.isEnabled = true

            if (doc != null) {
                Toast.makeText(ctx,
                    "Импортировано: $originalName\n${doc.menus.size} меню, ${doc.variables.size} переменных",
                    Toast.LENGTH_LONG).show()
                refreshFilesList()
                // A freshly imported file opens on its own only when no document is open, so it
                // never replaces a menu the user is already browsing.
                if (currentDoc == null) openDocument(doc)
            } else {
                // Файл скопирован, но парсинг не дал результата (бинарный .fm6/.fm8)
                refreshFilesList()
                Toast.makeText(ctx,
                    "Файл сохранён, но структура не распознана.\n" +
                    "Поддерживаются текстовые DD (.sym, .dd). Бинарные (.fm8/.fm6) не поддерживаются.",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── Меню ──────────────────────────────────────────────────────────────────

    private fun setupMenuList() {
        menuAdapter = DdMenuAdapter { item ->
            val doc = currentDoc ?: return@DdMenuAdapter
            when (item) {
                is DdMenuItem.SubMenu -> {
                    // A submenu name with no entry in doc.menus is ignored instead of pushing null
                    // onto the stack.
                    val subMenu = doc.menus[item.name] ?: return@DdMenuAdapter
                    menuStack.addLast(subMenu)
                    refreshMenuView()
                }
                is DdMenuItem.Cmd -> {
                    // Выполняем HART команду по номеру из DD
                    viewModel.executeDdCommand(item.number) { _, _ -> }
                }
                is DdMenuItem.Var -> {
                    // Показываем сведения о переменной
                    val v = doc.variables[item.name] ?: return@DdMenuAdapter
                    Toast.makeText(requireContext(),
                        "${v.label}\nТип: ${v.type}\nКласс: ${v.classDd}",
                        Toast.LENGTH_LONG).show()
                }
                is DdMenuItem.Method -> {
                    Toast.makeText(requireContext(),
                        "Метод: ${item.label}\n(выполнение методов пока не реализовано)",
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
        binding.recyclerMenu.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerMenu.adapter = menuAdapter
    }

    // Открываем документ (из списка файлов или на основе device info)
    private fun openDocument(doc: DdDocument) {
        currentDoc = doc
        // The old stack is cleared first so back navigation never mixes menus from the previous
        // document.
        menuStack.clear()
        val rootName = doc.rootMenuName
        // Falls back to the first menu when rootMenuName is null or names a menu missing from the
        // map; with no menus at all the file list stays visible.
        val rootMenu = rootName?.let { doc.menus[it] } ?: doc.menus.values.firstOrNull()
        if (rootMenu != null) {
            menuStack.addLast(rootMenu)
            binding.layoutFiles.visibility = View.GONE
            binding.layoutMenu.visibility  = View.VISIBLE
            refreshMenuView()
        } else {
            Toast.makeText(requireContext(), "В файле нет меню", Toast.LENGTH_SHORT).show()
        }
    }

    // Перерисовываем меню по верхнему элементу стека
    private fun refreshMenuView() {
        val doc  = currentDoc ?: return
        val menu = menuStack.lastOrNull() ?: return

        // A blank label falls back to the menu's internal name so the title is never empty.
        binding.tvMenuTitle.text = if (menu.label.isBlank()) menu.name else menu.label
        // Back shows on every level; from the root menu it leads to the file list.
        binding.btnBack.visibility = View.VISIBLE

        val info = doc.deviceInfo
        binding.tvDocInfo.text = buildString {
            append(doc.fileName)
            // Manufacturer and device type are shown as four-digit hex, e.g. 38 and 9 become
            // "0026" and "0009".
            if (info.manufacturerId >= 0) append("  |  mfr: %04X  dev: %04X".format(
                info.manufacturerId, info.deviceType))
        }

        menuAdapter.submitList(menu.items, doc)

        // Автоматически читаем все команды Cmd этого меню
        if (menuStack.size > 1) {
            val cmdNumbers = menu.items.filterIsInstance<DdMenuItem.Cmd>()
                .map { it.number }
            if (cmdNumbers.isNotEmpty()) viewModel.readDdCommands(cmdNumbers)
        }
    }

    /**
     * The binding is released so the fragment doesn't hold the destroyed view hierarchy.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    companion object {
        @JvmStatic
        fun onImportButtonClick(fragment: DdMenuFragment, view: View) = fragment.openFilePicker()

        @JvmStatic
        fun onBackButtonClick(fragment: DdMenuFragment, view: View): Unit = with(fragment) {
            // One level stays on the stack as the root menu; back from the root goes to the file
            // list instead of emptying the stack, so refreshMenuView always has a top menu to
            // draw.
            if (menuStack.size > 1) { menuStack.removeLast(); refreshMenuView() }
            else showFilesList()
        }
    }
}

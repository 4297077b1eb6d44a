/*
 * Sets up the single activity with view binding, installs the layout's toolbar as the action bar,
 * and keeps the toolbar title equal to the label of the current navigation destination.
 */
package ru.fenrivik.hartmobile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import ru.fenrivik.hartmobile.databinding.ActivityMainBinding

/**
 * Единственная activity: тулбар как action bar с заголовком текущего экрана и NavHostFragment с nav_graph.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The cast requires nav_host_fragment in the layout to be a NavHostFragment. Its
        // controller then reports each destination change to the listener, which sets the title.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navHost.navController.addOnDestinationChangedListener { _, destination, _ ->
            supportActionBar?.title = destination.label
        }
    }
}

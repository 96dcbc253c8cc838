/*
 * Two user actions drive this screen, and they share one field, selectedFilePath. The pick_image
 * button starts a system picker, and its result comes back through onActivityResult, which copies
 * the image and records the copy's path. The next_ button checks the form and saves it together
 * with whatever path is held at that moment. A picture therefore has to be picked before next_ is
 * pressed to be saved with the form; if none is picked, the field keeps its initial value.
 */
package com.raldevex.cybraum.royality.life

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.tapadoo.alerter.Alerter
import java.io.File

/**
 * The referral form: keeps the contact's fields and an optional picture of the address in the
 * "ContactManagementActivity" preferences that ReferalManagemnetSubmit reads, then opens the
 * services screen.
 */
class ContactManagementActivity : AppCompatActivity() {
    /**
     * Request code that ties the picker's result back to this screen; onActivityResult ignores
     * results carrying any other code.
     */
    private val PICK_IMAGE = 7
    /**
     * Holds the path of the private copy, not the picker's uri, and changes only after a copy
     * succeeds.
     */
    private var selectedFilePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_management)
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.pick_image).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
        findViewById<View>(R.id.next_).setOnClickListener {
            val name = findViewById<EditText>(R.id.name).text.toString()
            val phone = findViewById<EditText>(R.id.phone).text.toString()
            // Name is checked before phone, so when both are empty only "Name is empty" is shown
            // and nothing is saved.
            if (name.isEmpty()) {
                Alerter.create(this).setTitle("Name is empty").setBackgroundColorRes(R.color.orange).show()
            } else if (phone.isEmpty()) {
                Alerter.create(this).setTitle("Phone Number is empty").setBackgroundColorRes(R.color.orange).show()
            } else {
                // Only name and phone are required; address, phoneHome and organisation are stored
                // even when empty. apply() writes in the background, but the in-memory values are
                // visible at once to the next screen's reads.
                getSharedPreferences("ContactManagementActivity", Context.MODE_PRIVATE).edit()
                    .putString("name", name)
                    .putString("phone", phone)
                    .putString("address", findViewById<EditText>(R.id.address).text.toString())
                    .putString("phoneHome", findViewById<EditText>(R.id.phoneHome).text.toString())
                    .putString("organisation", findViewById<EditText>(R.id.organisation).text.toString())
                    .putString("selectedFilePath", selectedFilePath)
                    .apply()
                // This screen is not finished, so pressing Back returns to it with the fields
                // still filled.
                startActivity(Intent(applicationContext, ReferalManagemnetServices::class.java))
            }
        }
    }

    /**
     * Copies the picked picture into the app's own files, so the submit screen can send it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result without a uri leaves any earlier path in place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            // The name is fixed, so each new pick overwrites the previous copy.
            val file = File(filesDir, "addressimage.jpg")
            // use closes both streams even if the copy throws; the !! throws if the resolver
            // returns no stream.
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            selectedFilePath = file.path
            // The button shows the copy's file name to confirm the pick.
            findViewById<TextView>(R.id.pick_image).text = file.name
        }
    }
}

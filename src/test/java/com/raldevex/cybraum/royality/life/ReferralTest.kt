/*
 * Exercises the referral flow from the contact form through the services picker and its nested
 * category lists to the submit screen. It also covers the contacts list, the status list with its
 * stage view and the points history, each checked against what the stub server records. Private
 * helpers read RecyclerView rows by view id and drive the services screen. expand clicks a
 * category header's checkbox, pick clicks service checkboxes in the visible nested lists, and
 * submitScreen chains both before pressing submit. form returns the services screen only after its
 * categories have loaded, and the later helpers rely on that. List screens get their data from
 * refer and setReferralStatus, which seed the server before launch.
 */
package com.raldevex.cybraum.royality.life

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelManager
import com.raldevex.cybraum.royality.life.adapter.ContactAdapter
import com.raldevex.cybraum.royality.life.adapter.ReferalServiceRecyclerAdapter.Subservice_Adapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class ReferralTest : AppTest() {

    // ---- helpers ----

    private fun rows(screen: Activity, id: Int) = rows(screen.findViewById<RecyclerView>(id)!!)

    /**
     * The !! makes a row without that id fail at once, instead of comparing against null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /** Category headers of the services screen, once its list has loaded. */
    private fun categories(screen: Activity) = rows(screen, R.id.recycler_services).map { it.text(R.id.check_box) }

    /** Service rows shown under the expanded categories (the nested lists are laid out with their category). */
    private fun serviceRows(screen: Activity): List<View> = rows(screen, R.id.recycler_services)
        .map { it.findViewById<RecyclerView>(R.id.recycler)!! }.filter { it.visibility == View.VISIBLE }
        .flatMap { nested -> (0 until nested.childCount).map { nested.getChildAt(it) } }

    /**
     * Throws NoSuchElementException when no header has that text, for example one hidden by a
     * search. The header checkbox toggles, so a second call for one category would collapse it
     * again.
     */
    private fun expand(screen: Activity, category: String) =
        rows(screen, R.id.recycler_services).first { it.text(R.id.check_box) == category }.findViewById<View>(R.id.check_box)!!.performClick()

    /**
     * Rows are looked up afresh for each service, so only services under expanded categories can
     * be picked, and the first matching row wins.
     */
    private fun pick(screen: Activity, vararg services: String) = services.forEach { s ->
        serviceRows(screen).first { it.text(R.id.check_box1) == s }.findViewById<View>(R.id.check_box1)!!.performClick()
    }

    private fun servicesLoaded(screen: Activity, first: String): Activity {
        // The first-header check tells a fresh load apart from the previous language's list. The
        // elvis turns a missing adapter into 0, so the wait keeps going.
        waitFor { screen.findViewById<RecyclerView>(R.id.recycler_services)!!.adapter?.itemCount ?: 0 > 0 && categories(screen)[0] == first }
        return screen
    }

    /** The referral form filled in and sent on to the services screen. */
    private fun form(picture: ((ContactManagementActivity) -> Unit)? = null): Activity {
        // picture runs on the blank form before any typing, so a test can attach an image first.
        val form = launch(ContactManagementActivity::class.java)
        picture?.invoke(form)
        type(form, R.id.name, "Anna Lee")
        type(form, R.id.phone, "0551112222")
        type(form, R.id.address, "5 Palm Road")
        type(form, R.id.phoneHome, "0441112222")
        type(form, R.id.organisation, "Acme")
        // next_ checks the name and phone, then starts the services screen, which next returns.
        click(form, R.id.next_)
        val services = next(form)
        assertTrue(services is ReferalManagemnetServices)
        return servicesLoaded(services, "Home Services")
    }

    /** Picks services on the services screen and opens the submit screen. */
    private fun submitScreen(services: Activity, vararg picks: Pair<String, String>): Activity {
        // distinct keeps a category with several picks from being clicked twice, which would fold
        // it back up.
        picks.map { it.first }.distinct().forEach { expand(services, it) }
        pick(services, *picks.map { it.second }.toTypedArray())
        click(services, R.id.submit_)
        return next(services)
    }

    /**
     * The note defaults to empty. reset sends the referral, and the wait ends at the first alert,
     * whether success or failure.
     */
    private fun submit(screen: Activity, note: String = "") {
        type(screen, R.id.note, note)
        click(screen, R.id.reset)
        waitFor { alert(screen) != null }
    }

    // ---- Refer a contact ----

    @Test
    fun referralGoesFromFormThroughServicesToServerAndHome() {
        val user = signedIn()
        val services = form()
        assertEquals(listOf("Home Services", "Financial Services"), categories(services))
        // Nothing is picked yet, so submit would be refused until a category is expanded.
        assertTrue(serviceRows(services).isEmpty()) // categories start collapsed
        // One service from each category, so the request carries codes from two categories.
        val submit = submitScreen(services, "Home Services" to "Plumbing", "Financial Services" to "Home Loan")
        assertEquals(ReferalManagemnetSubmit::class.java.name, submit.javaClass.name)
        assertEquals("Anna Lee", text(submit, R.id.contact_name))
        // Compared as sets, because the row order on the submit screen is not part of the check.
        assertEquals(setOf("Plumbing", "Home Loan"), rows(submit, R.id.recycler_manage).map { it.text(R.id.status_) }.toSet())
        submit(submit, "Call after 5 pm")
        assertEquals("Referral submitted successfully", alert(submit))
        // Home opens after a delay, and the submit screen finishes along with it.
        later(2000)
        assertEquals(HomeActivity::class.java.name, startedName(submit))
        assertTrue(submit.isFinishing)
        // single fails unless exactly one referral was recorded for this user, so a double send
        // would fail here.
        val sent = server.referrals(user).single()
        assertEquals(listOf("Anna Lee", "0551112222", "5 Palm Road", "0441112222", "Acme", "Call after 5 pm", "Pending Approval"),
            listOf(sent.name, sent.phone, sent.address, sent.phoneHome, sent.organisation, sent.notes, sent.status))
        // Services are sent as codes: Plumbing becomes HS01 and Home Loan becomes FS01.
        assertEquals(setOf("HS01", "FS01"), sent.services.toSet())
        // No picture was attached, so no image bytes reach the server.
        assertNull(sent.image)
    }

    @Test
    fun formNeedsNameThenPhone() {
        signedIn()
        val form = launch(ContactManagementActivity::class.java)
        click(form, R.id.next_)
        // Name is checked before phone, so with both empty only the name alert appears.
        assertEquals("Name is empty", alert(form))
        type(form, R.id.name, "Anna Lee")
        click(form, R.id.next_)
        assertEquals("Phone Number is empty", alert(form))
        assertNull(startedName(form))
    }

    @Test
    fun pictureOfTheAddressIsSentWithTheReferral() {
        val user = signedIn()
        // These bytes are compared byte for byte after the upload, so the picked file must reach
        // the server unchanged.
        val bytes = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3, 0, 42, 0xFF.toByte(), 0xD9.toByte())
        val picture = File(context.cacheDir, "street.jpg").apply { writeBytes(bytes) }
        val services = form { screen ->
            click(screen, R.id.pick_image)
            val asked = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
            assertEquals("image/*", asked.type)
            // Returns a file Uri as the picker's result. The form then labels its button
            // addressimage.jpg rather than with the source file's name.
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            assertEquals("addressimage.jpg", text(screen, R.id.pick_image))
        }
        submit(submitScreen(services, "Financial Services" to "Car Insurance"))
        assertArrayEquals(bytes, server.referrals(user).single().image)
        assertEquals(listOf("FS02"), server.referrals(user).single().services)
    }

    @Test
    fun servicesNeedAPickAndArabicReloadsWithoutEarlierPicks() {
        signedIn()
        val services = form()
        click(services, R.id.submit_)
        assertEquals("Please select a service", alert(services))
        assertNull(startedName(services))
        type(services, R.id.search_edt, "FIN") // filters categories by name, any case
        waitFor { categories(services) == listOf("Financial Services") }
        // Clearing the search brings both categories back.
        type(services, R.id.search_edt, "")
        waitFor { categories(services).size == 2 }
        expand(services, "Home Services")
        pick(services, "Plumbing")
        // service_list is read straight from the adapter class and keeps picked names and codes in
        // two parallel lists.
        assertEquals(listOf("HS01"), Subservice_Adapter.service_list.serviceCode)
        pick(services, "Home Insurance") // also under Financial Services, with its own code
        expand(services, "Financial Services")
        // Clicks the Financial Services copy of the same name. The assertions below require that
        // afterwards neither list holds Home Insurance, leaving only Plumbing and HS01.
        serviceRows(services).last { it.text(R.id.check_box1) == "Home Insurance" }.findViewById<View>(R.id.check_box1)!!.performClick()
        assertEquals(listOf("Plumbing"), Subservice_Adapter.service_list.service_names)
        assertEquals(listOf("HS01"), Subservice_Adapter.service_list.serviceCode)
        // Switching language reloads the list, so the wait is for the Arabic first header rather
        // than any rows.
        click(services, R.id.linr_arabic)
        servicesLoaded(services, "خدمات منزلية")
        assertEquals(listOf("خدمات منزلية", "خدمات مالية"), categories(services))
        // Picks made before the reload no longer count, so submit again asks for a service.
        click(services, R.id.submit_)
        assertEquals("Please select a service", alert(services))
        assertNull(startedName(services))
        val submit = submitScreen(services, "خدمات مالية" to "قرض سكني")
        assertEquals(listOf("قرض سكني"), rows(submit, R.id.recycler_manage).map { it.text(R.id.status_) })
    }

    @Test
    fun removedServiceIsNotSent() {
        val user = signedIn()
        val submit = submitScreen(form(), "Home Services" to "Plumbing", "Home Services" to "Electrical Repair")
        // linr_close drops the row from the submit list, and the dropped service's code must not
        // be sent.
        rows(submit, R.id.recycler_manage).first { it.text(R.id.status_) == "Plumbing" }.findViewById<View>(R.id.linr_close)!!.performClick()
        assertEquals(listOf("Electrical Repair"), rows(submit, R.id.recycler_manage).map { it.text(R.id.status_) })
        submit(submit)
        assertEquals(listOf("HS02"), server.referrals(user).single().services)
    }

    // ---- Contacts ----

    @Test
    fun contactsListSearchesByNameAndGoesOnToServices() {
        val user = signedIn()
        // refer seeds a referral on the server. Its last argument holds service codes, separated
        // by commas where there are several.
        refer(user, "Anna Lee", "0551112222", "HS01")
        refer(user, "Omar Said", "0553334444", "FS01")
        val contacts = launch(ReferalManagement::class.java)
        val names = { rows(contacts, R.id.recycler_manage).map { it.text(R.id.name1) } }
        waitFor { names() == listOf("Anna Lee", "Omar Said") }
        // The search matches regardless of case. The clock is advanced 250 ms before polling the
        // filtered list.
        type(contacts, R.id.search_edt, "aNN")
        later(250)
        waitFor { names() == listOf("Anna Lee") }
        type(contacts, R.id.search_edt, "")
        later(250)
        waitFor { names().size == 2 }
        val list = contacts.findViewById<RecyclerView>(R.id.recycler_manage)!!
        val anna = rows(list)[0]
        // Checks that the tick belongs to the contact and not to the recycled view. Rebinding the
        // holder to position 1 clears it, and rebinding to 0 restores it.
        anna.performClick() // the row ticks its box
        val holder = list.getChildViewHolder(anna) as ContactAdapter.ViewHolder
        list.adapter!!.bindViewHolder(holder, 1) // the row reused for Omar
        assertFalse(holder.check_box!!.isChecked)
        list.adapter!!.bindViewHolder(holder, 0)
        assertTrue(holder.check_box!!.isChecked)
        click(contacts, R.id.next_)
        // With a contact ticked, next_ leads to the same services screen the form leads to.
        assertEquals(ReferalManagemnetServices::class.java.name, startedName(contacts))
    }

    // ---- Referral status ----

    @Test
    fun statusRowOpensItsStageView() {
        val user = signedIn()
        refer(user, "Anna Lee", "0551112222", "HS01,FS01")
        val omar = refer(user, "Omar Said", "0553334444", "FS02")
        server.setReferralStatus(omar, "Under Review")
        val status = launch(ReferalStatusActivity::class.java)
        waitFor { rows(status, R.id.recycler_status).size == 2 }
        // The date column shows today's date in the ISO form that LocalDate.toString produces.
        val today = java.time.LocalDate.now().toString()
        assertEquals(listOf(listOf("Anna Lee", "Pending Approval", today), listOf("Omar Said", "Under Review", today)),
            rows(status, R.id.recycler_status).map { listOf(it.text(R.id.name_), it.text(R.id.status_), it.text(R.id.date)) })
        rows(status, R.id.recycler_status)[1].findViewById<View>(R.id.linearlayout)!!.performClick()
        val details = next(status)
        // referal_no shows the id that refer returned for this referral.
        assertEquals(listOf("Omar Said", "0553334444", "Car Insurance", omar),
            listOf(R.id.name, R.id.phone_no, R.id.services_name, R.id.referal_no).map { text(details, it) })
        val stages = listOf(R.id.under_img, R.id.await_img, R.id.pendin_img, R.id.aprvd_img)
        // Stage icons are looked up through the window's decor view. Under Review shows only the
        // first of the four.
        assertEquals(listOf(true, false, false, false), stages.map { details.window.decorView.shown(it) })
    }

    @Test
    fun deniedReferralIsNotApplicable() {
        val user = signedIn()
        server.setReferralStatus(refer(user, "Anna Lee", "0551112222", "HS01"), "Denied")
        refer(user, "Omar Said", "0553334444", "FS02")
        val status = launch(ReferalStatusActivity::class.java)
        waitFor { rows(status, R.id.recycler_status).size == 2 }
        // A Denied row shows an alert instead of opening its details.
        rows(status, R.id.recycler_status).first { it.text(R.id.status_) == "Denied" }.findViewById<View>(R.id.linearlayout)!!.performClick()
        assertEquals("Referred contact is not applicable", alert(status))
        assertNull(startedName(status))
    }

    @Test
    fun noReferralsShowsTheStatusText() {
        signedIn()
        // An explicit controller lets the test destroy the activity afterwards.
        val screen = Robolectric.buildActivity(ReferalStatusActivity::class.java).setup()
        val status = screen.get()
        waitFor { status.window.decorView.shown(R.id.status) }
        assertEquals("No referrals yet", text(status, R.id.status))
        assertTrue(rows(status, R.id.recycler_status).isEmpty())
        screen.destroy()
        // After destroy, the static getters for the status text and the loader must both return
        // null.
        assertNull(ReferalStatusActivity.getStatus_())
        assertNull(ReferalStatusActivity.getProgress_loader_())
    }

    // ---- Points history ----

    @Test
    fun pointHistoryTotalsApprovedReferralsAndShowsRowDetails() {
        val user = signedIn()
        // Two approved referrals (HS01 with FS01, and HS02) and one left pending (FS02).
        server.setReferralStatus(refer(user, "Anna Lee", "0551112222", "HS01,FS01"), "Approved")
        refer(user, "Omar Said", "0553334444", "FS02")
        server.setReferralStatus(refer(user, "Sara Khan", "0555556666", "HS02"), "Approved")
        val history = launch(PointHistory::class.java)
        waitFor { rows(history, R.id.recycler).size == 2 }
        // The history screen leaves Fuel's shared instance with an https base path.
        assertTrue(FuelManager.instance.basePath!!.startsWith("https://"))
        // 325 = 250 for the approved referral with two services + 75 for the single one. The
        // pending referral adds nothing.
        assertEquals("325", text(history, R.id.totalpoint))
        // Service names are joined with a comma, in the order the codes were given.
        assertEquals(listOf(listOf("Plumbing,Home Loan", "250"), listOf("Electrical Repair", "75")),
            rows(history, R.id.recycler).map { listOf(it.text(R.id.status_), it.text(R.id.points)) })
        val row = rows(history, R.id.recycler)[0]
        assertTrue(!row.shown(R.id.linr_checked))
        // Tapping linearlayout toggles the row's linr_checked panel, and a second tap below hides
        // it again.
        row.findViewById<View>(R.id.linearlayout)!!.performClick()
        assertTrue(row.shown(R.id.linr_checked))
        val today = java.time.LocalDate.now().toString()
        // Each value is prefixed with ": ". Both dates are today, because the referral and its
        // approval were made in this run.
        assertEquals(listOf(": Anna Lee", ": Acme", ": $today", ": $today"),
            listOf(R.id.name, R.id.cname, R.id.ref_date, R.id.apr_date).map { row.text(it) })
        row.findViewById<View>(R.id.linearlayout)!!.performClick()
        assertTrue(!row.shown(R.id.linr_checked))
    }
}

/*
 * Starts the app, builds ViewModel_Payment on the activity's lifecycle and calls loadProduct, then
 * waits until its product LiveData holds a value. The fields parsed for the fourwheels and woc
 * items are then compared with what the server sends.
 */
package th.co.mirilix.woc.detail

import org.junit.Assert.assertEquals
import org.junit.Test
import th.co.mirilix.woc.AppTest

class ProductTest : AppTest() {

    @Test
    fun loadProductParsesTheFourWheelsAndWocItems() {
        val activity = startMain()
        val vm = ViewModel_Payment(activity.lifecycle, activity)
        vm.loadProduct()
        waitFor { vm.getResultMutableLiveProduct().value != null }
        val data = vm.getResultMutableLiveProduct().value!!.data!!
        assertEquals(listOf("301", "Four-wheel magazine, yearly", "990", "stub_fourwheels_annual"),
            data.fourwheels!!.run { listOf(item_id, item_title, item_price, sku_android) })
        assertEquals(listOf("302", "1080", "25", server.baseUrl + "/files/img/product-302.png"),
            data.woc!!.run { listOf(item_id, item_price_list, item_qty, item_cover) })
    }
}

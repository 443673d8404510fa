/*
 * Robolectric tests that drive the wearable monitor over shadow Bluetooth. Setup grants the scan
 * and connect permissions and enables the adapter before the activity is built. connectToBand
 * scans, connects and offers a UART service, and advance moves the main looper's clock so the
 * activity's timed handshake and metric requests fire. Checks read the last bytes written to the
 * GATT, the readings published through WearableStore and the activity's fields. Each test calls
 * connectToBand first, since it opens the connection and sets rx.
 */
package com.ixnovik.app

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ble.GattEventCallback
import app.ble.WearableStore
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WearableMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: WearableMonitorActivity
    private lateinit var rx: BluetoothGattCharacteristic

    @Before
    fun openMonitor() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        activity = Robolectric.buildActivity(WearableMonitorActivity::class.java).setup().get()
    }

    @Test
    fun scanConnectHandshakeAskAndPublishAReading() {
        val gatt = connectToBand()
        assertTrue(activity.txtServices.text.contains("UART oficial (Nordic)"))
        assertTrue(activity.lastJson!!.contains("6e400003-b5a3-f393-e0a9-e50e24dcca9e"))

        // connectToBand already idled one second after the link came up. So 0x0A is written by 2.5
        // s and 0x48 by 8.5 s, and the heart-rate button is enabled by 14.5 s.
        advance(1_500)
        assertArrayEquals(byteArrayOf(0x0A), shadowOf(gatt).latestWrittenBytes)
        advance(6_000)
        assertArrayEquals(byteArrayOf(0x48), shadowOf(gatt).latestWrittenBytes)
        advance(6_000)
        val heartRate = activity.findViewById<Button>(R.id.btnHeartRate)
        assertTrue(heartRate.isEnabled)
        heartRate.performClick()
        advance(100)
        assertArrayEquals(byteArrayOf(0x41), shadowOf(gatt).latestWrittenBytes)

        // No idle runs between the notification and the read below, so the reading must be
        // published during the callback itself. The observer, keyed by the test instance, is
        // removed at once.
        var published: String? = null
        WearableStore.observe(this) { published = it as String }
        // A notification of 0x41, the byte written for heart rate, followed by 72 comes out as
        // heart_rate with value 72 and the band's address.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, rx, byteArrayOf(0x41, 72))
        WearableStore.forgetObserver(this)
        val reading = JSONObject(published!!)
        assertEquals("heart_rate", reading.getString("metric"))
        assertEquals(72, reading.getInt("value"))
        assertEquals(BAND, reading.getString("address"))
        // Twelve seconds on, 0x42 is written without any click.
        advance(12_000)
        assertArrayEquals(byteArrayOf(0x42), shadowOf(gatt).latestWrittenBytes)
    }

    @Test
    fun aMetricAskedForDuringTheHandshakeIsSentOnceAfterIt() {
        val gatt = connectToBand()
        // Half a second in, the handshake is busy, so the request waits in queuedMetric. Once the
        // handshake is over, 0x41 goes out, the queue empties and the log names the request
        // exactly once.
        advance(500)
        assertTrue(activity.handshakeBusy)
        activity.requestMetric("heart_rate")
        assertEquals("heart_rate", activity.queuedMetric)

        advance(14_000)
        assertArrayEquals(byteArrayOf(0x41), shadowOf(gatt).latestWrittenBytes)
        assertNull(activity.queuedMetric)
        val log = activity.findViewById<TextView>(R.id.txtLog).text.toString()
        assertEquals(1, Regex("METRIC ONE SHOT -> frecuencia cardiaca / HEART_RATE").findAll(log).count())
    }

    @Test
    fun aDisconnectClearsTheSessionAndClosesOnlyTheCurrentGatt() {
        val gatt = connectToBand()
        val callback = shadowOf(gatt).gattCallback
        // A second GATT to another address shares the callback. A disconnect reported for it must
        // leave the current session, its flags and the status untouched, and must leave that other
        // GATT open.
        val older = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02").connectGatt(app, false, callback)
        val status = activity.txtStatus.text.toString()
        callback.onConnectionStateChange(older, 0, BluetoothGatt.STATE_DISCONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(gatt, activity.gatt)
        assertFalse(shadowOf(older).isClosed)
        assertTrue(activity.servicesReady)
        assertEquals(status, activity.txtStatus.text.toString())

        // Only the current GATT's disconnect drops and closes it and resets every ready flag.
        callback.onConnectionStateChange(gatt, 0, BluetoothGatt.STATE_DISCONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.gatt)
        assertTrue(shadowOf(gatt).isClosed)
        assertFalse(activity.uartReady || activity.servicesReady || activity.handshakeBusy)
        assertEquals(activity.getString(R.string.status_disconnected), activity.txtStatus.text.toString())
    }

    @Test
    fun failuresOfDiscoveryAndScanShowTheirCodes() {
        val gatt = connectToBand()
        // A fresh GattEventCallback on the same activity reports discovery status 129, and the
        // status text carries that code, as it does scan failure code 2.
        GattEventCallback(activity).onServicesDiscovered(gatt, 129)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Error descubriendo servicios (129)", activity.txtStatus.text.toString())

        activity.scanCallback.onScanFailed(2)
        assertEquals("Error al escanear (código 2)", activity.txtStatus.text.toString())
    }

    private fun connectToBand(): BluetoothGatt {
        val band = ShadowBluetoothDevice.newInstance(BAND)
        shadowOf(band).setName("KY11-0042")
        val scanner = shadowOf(app.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner)
        // Two results for one device at different timestamps must give a single list entry showing
        // its RSSI.
        scanner.addScanResult(ScanResult(band, null, -61, 0L))
        scanner.addScanResult(ScanResult(band, null, -61, 1L))
        activity.findViewById<Button>(R.id.btnScan).performClick()
        val list = activity.findViewById<LinearLayout>(R.id.deviceList)
        assertEquals(1, list.childCount)
        assertTrue((list.getChildAt(0) as Button).text.contains("RSSI -61"))

        list.getChildAt(0).performClick()
        val gatt = activity.gatt!!
        // TX is writable, while RX notifies and carries the CCCD descriptor through which
        // notifications are turned on. notifyConnection then reports the link, and the one-second
        // idle lets discovery and setup run.
        val uart = BluetoothGattService(WearableMonitorActivity.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        uart.addCharacteristic(BluetoothGattCharacteristic(WearableMonitorActivity.UART_TX,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        rx = BluetoothGattCharacteristic(WearableMonitorActivity.UART_RX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        rx.addDescriptor(BluetoothGattDescriptor(WearableMonitorActivity.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        uart.addCharacteristic(rx)
        shadowOf(gatt).addDiscoverableService(uart)
        shadowOf(gatt).notifyConnection(BAND)
        advance(1_000)
        return gatt
    }

    /**
     * idleFor moves the clock forward and runs, in order, every main-looper task that falls due on
     * the way.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    companion object {
        const val BAND = "AA:BB:CC:DD:EE:01"
    }
}

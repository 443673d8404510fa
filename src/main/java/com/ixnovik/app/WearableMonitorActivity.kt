/*
 * Drives a single BLE link from this screen. startScan hands results to ScanEventCallback,
 * renderDevices draws foundDevices as tappable rows, and a tap or a DelayedRunnable calls
 * connectTo, whose events reach GattEventCallback. After service discovery, passiveMode lets
 * skipHandshake run once; subscriptions then chain through subscribeNext and the descriptor-write
 * callbacks. Once the UART is ready, requestMetric schedules command, stop and end steps on
 * mainHandler. The flags below are shared with callbacks that run on the Bluetooth thread, so
 * every view change goes through runOnUiThread. Readings leave through WearableStore.
 */
package com.ixnovik.app

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ble.ConnectionStatusRunnable
import app.ble.DeviceClickListener
import app.ble.GattActionRunnable
import app.ble.GattEventCallback
import app.ble.MetricRequestRunnable
import app.ble.MetricStepRunnable
import app.ble.ScanEventCallback
import app.ble.WearableStore
import app.text.StringUtils
import app.util.HexFormatter
import base.BaseActivity
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

/**
 * Band monitor: scans for KY11/EY11 bands, connects, lists the services, subscribes the notifying
 * characteristics, runs the UART handshake, asks for metrics and publishes the readings.
 */
class WearableMonitorActivity : BaseActivity() {
    /**
     * The main-looper handler that carries every delayed step: the scan timeout, metric steps and
     * subscription steps. onDestroy clears all of them.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The lateinit views are bound in onCreate. They are public so that the scan and gatt helpers
     * can write status and service text.
     */
    lateinit var txtStatus: TextView
    lateinit var txtServices: TextView
    private lateinit var txtReading: TextView
    private lateinit var txtLog: TextView
    private lateinit var deviceList: LinearLayout
    private lateinit var metricButtons: List<Button>
    /**
     * The full on-screen log. It is only ever appended to, and txtLog always shows all of it.
     */
    private val log = StringBuilder()

    val scanCallback = ScanEventCallback(this)
    private val gattCallback = GattEventCallback(this)
    var leScanner: BluetoothLeScanner? = null
    /**
     * Cleared by each startScan; renderDevices draws it in list order.
     */
    val foundDevices = ArrayList<BluetoothDevice>()
    /**
     * RSSI per address, set only for the device found last. The map survives redraws, so older
     * rows keep their last value until the next scan clears it.
     */
    private val rssiByAddress = HashMap<String, Int>()
    /**
     * The timeout of the current scan. stopScan removes it, so an old timeout can never end a
     * newer scan.
     */
    private var scanTimeout: Runnable? = null
    /**
     * The current connection. Callbacks compare their gatt with it to drop events from a closed
     * one, as in subscribeNext and DelayedRunnable action 20.
     */
    var gatt: BluetoothGatt? = null
    var lastJson: String? = null

    /**
     * True while the LE scanner runs; stopScan calls the scanner's stop only when this is set.
     */
    var scanning = false
    // True while a scan that the user started from the button runs: the user picks the band from
    // the list, so auto-connect waits for the scan that the screen starts by itself on opening.
    var scanRunning = false
    var connecting = false
    var bluetoothEnabled = false
    // The address of the band that this screen got connected to; once set, auto-connect stays off.
    var pendingAddress: String? = null
    // The normalized address that connectTo last went for.
    var targetAddress: String? = null
    // The normalized address that auto-connect last went for, so a band is auto-connected once.
    var lastAddress: String? = null
    // Normalized addresses of the bands connected before (kept in preferences): auto-connect goes
    // for these.
    val targetAddresses = HashSet<String>()

    // Set on connecting: the services discovery then starts the UART handshake once by itself.
    var passiveMode = false
    var servicesReady = false
    /**
     * Together with gatt and handshakeBusy, this decides whether requestMetric sends and whether
     * the metric buttons are enabled.
     */
    var uartReady = false
    /**
     * While true, requestMetric queues instead of sending and the metric buttons stay disabled.
     */
    var handshakeBusy = false
    var handshakeDone = false
    // Whether the passive observe window has opened for this connection.
    var subscribing = false
    /**
     * Holds only the latest request, so a second request during the handshake replaces the first.
     */
    var queuedMetric: String? = null
    /**
     * Built lazily by subscribeNext from the discovered services; null means it is built again.
     * connectTo and skipHandshake reset it.
     */
    private var notifyQueue: ArrayDeque<BluetoothGattCharacteristic>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wearable_monitor)
        txtStatus = findViewById(R.id.txtStatus)
        txtServices = findViewById(R.id.txtServices)
        txtReading = findViewById(R.id.txtReading)
        txtLog = findViewById(R.id.txtLog)
        deviceList = findViewById(R.id.deviceList)
        findViewById<Button>(R.id.btnScan).setOnClickListener { startScan(true) }
        // Each button is tied to a metric key. The keys must match METRIC_COMMANDS, or
        // requestMetric returns without doing anything.
        metricButtons = listOf(R.id.btnHeartRate to "heart_rate", R.id.btnSpo2 to "spo2", R.id.btnBloodPressure to "blood_pressure")
            .map { (id, metric) -> findViewById<Button>(id).apply { setOnClickListener { requestMetric(metric) } } }
        // The stored addresses are already upper-case from connectTo, so isTargetDevice can
        // compare them with upper-cased device addresses.
        targetAddresses.addAll(prefs().getStringSet(KNOWN_BANDS, emptySet())!!)
        // With known bands, a scan starts by itself so that one of them is connected to again.
        if (targetAddresses.isNotEmpty()) startScan(false)
    }

    override fun onDestroy() {
        stopScan()
        gatt?.let { runCatching { it.close() } }
        gatt = null
        // A null token removes every pending callback, so no scan timeout or metric step runs
        // after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scan starts, as a user scan, only when every requested permission is granted. An
        // empty result array counts as refused.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) startScan(true)
        else setStatus("Sin permisos de Bluetooth no se puede buscar la pulsera")
    }

    private fun prefs() = getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)

    private fun startScan(manual: Boolean) {
        // API 31 and later need the two Bluetooth runtime permissions; older versions need fine
        // location to scan.
        val permissions = if (Build.VERSION.SDK_INT >= 31) listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        val missing = permissions.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            // Only a user scan asks for permissions. The automatic scan from onCreate just
            // returns.
            if (manual) requestPermissions(missing.toTypedArray(), 1)
            return
        }
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        bluetoothEnabled = adapter?.isEnabled == true
        if (adapter == null || !bluetoothEnabled) {
            setStatus("Bluetooth desactivado: actívalo para buscar tu pulsera")
            return
        }
        // Stopping first cancels any earlier scan and its timeout, so at most one scan and one
        // timeout are live.
        stopScan()
        foundDevices.clear()
        rssiByAddress.clear()
        deviceList.removeAllViews()
        leScanner = adapter.bluetoothLeScanner
        // Set after stopScan, which clears it, so it describes this scan only.
        scanRunning = manual
        scanning = true
        leScanner?.startScan(scanCallback)
        setStatus("Buscando pulseras KY11/EY11…")
        appendLog("SCAN START")
        // ConnectionStatusRunnable kind 0 runs SCAN_MILLIS (12 s) later unless stopScan removes it
        // first.
        scanTimeout = ConnectionStatusRunnable(this, 0).also { mainHandler.postDelayed(it, SCAN_MILLIS) }
    }

    fun stopScan() {
        scanTimeout?.let { mainHandler.removeCallbacks(it) }
        scanTimeout = null
        // Calling this again only clears state that is already clear. runCatching keeps an error
        // from the scanner's stop from escaping.
        if (scanning) runCatching { leScanner?.stopScan(scanCallback) }
        scanning = false
        scanRunning = false
    }

    fun isTargetDevice(device: BluetoothDevice): Boolean {
        // Matching ignores case, so a name such as "ey11-pro" upper-cases to "EY11-PRO" and
        // matches. A device with no name can match only through a known address.
        val name = device.name?.uppercase(Locale.ROOT) ?: ""
        return name.contains("KY11") || name.contains("EY11") || targetAddresses.contains(device.address.uppercase(Locale.ROOT))
    }

    /**
     * Lists the found bands, one tappable row each; rssi belongs to the one found last.
     */
    fun renderDevices(rssi: Int) {
        // Assumes the caller has just appended the device that this rssi was measured for; with an
        // empty list nothing is stored.
        foundDevices.lastOrNull()?.let { rssiByAddress[it.address] = rssi }
        // The whole list is redrawn each time, so rows stay in discovery order.
        deviceList.removeAllViews()
        for (device in foundDevices) {
            val row = Button(this)
            row.isAllCaps = false
            row.text = (device.name ?: getString(R.string.unknown)) + "  " + device.address + "  RSSI " + rssiByAddress[device.address] + " dBm"
            // Each row's listener holds its own device, so a tap connects to that band.
            row.setOnClickListener(DeviceClickListener(this, device))
            deviceList.addView(row)
        }
    }

    fun connectTo(device: BluetoothDevice) {
        // While connecting is true, further calls, such as a second tap or a scheduled
        // auto-connect, are dropped.
        if (connecting) return
        stopScan()
        // Closes the previous link before gatt is replaced, so late events from it fail the gatt
        // comparisons.
        gatt?.let { runCatching { it.close() } }
        // Trimmed and upper-cased so one band always maps to one key: "aa:bb:cc:dd:ee:ff " becomes
        // "AA:BB:CC:DD:EE:FF".
        val address = StringUtils.trim(device.address).toString().uppercase(Locale.ROOT)
        targetAddress = address
        // add returns true only for a new address, so preferences are written only when the set
        // grows. A copy is stored, not the live set.
        if (targetAddresses.add(address)) prefs().edit().putStringSet(KNOWN_BANDS, HashSet(targetAddresses)).apply()
        connecting = true
        // Per-connection state starts over, so no handshake, subscription queue or queued metric
        // carries over from the last link.
        passiveMode = true
        servicesReady = false
        uartReady = false
        handshakeBusy = false
        handshakeDone = false
        subscribing = false
        queuedMetric = null
        notifyQueue = null
        setStatus("Conectando a " + (device.name ?: device.address) + "…")
        appendLog("CONNECT -> " + device.address)
        // autoConnect false makes a direct attempt now, and TRANSPORT_LE forces a low-energy link
        // on dual-mode devices. Events arrive on gattCallback.
        gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // uartReady was just cleared, so this turns the metric buttons off until the new link is
        // ready.
        updateMetricButtons()
    }

    /**
     * Starts the UART handshake without waiting for the user: it goes on once the RX notifications
     * are on (GattEventCallback.onDescriptorWrite). Without the UART it is skipped. Either way the
     * notifying characteristics get subscribed one by one.
     */
    fun skipHandshake() {
        val g = gatt ?: return
        // The UART counts as present only when its service has the TX characteristic. When it
        // does, the handshake is marked busy, which holds back metric requests until it ends.
        if (g.getService(UART_SERVICE)?.getCharacteristic(UART_TX) == null) {
            appendLog("AUTO HANDSHAKE SKIP -> sin UART oficial")
        } else {
            handshakeBusy = true
            handshakeDone = false
            updateMetricButtons()
        }
        // Clearing the queue makes subscribeNext rebuild it from the services discovered now.
        notifyQueue = null
        subscribeNext(g)
    }

    /**
     * Enables the notifications of the next notifying characteristic, UART RX first. Its descriptor
     * write calls back into onDescriptorWrite, which moves on to the next.
     */
    fun subscribeNext(g: BluetoothGatt) {
        // Calls made for a closed or replaced connection stop here.
        if (g != gatt) return
        // Takes every characteristic with NOTIFY or INDICATE across distinct services. sortedBy is
        // stable, so RX moves to the front and the rest keep discovery order.
        val queue = notifyQueue ?: ArrayDeque(distinctServices(g).flatMap { it.characteristics }
            .filter { it.properties and NOTIFYING != 0 }
            .sortedBy { if (it.uuid == UART_RX) 0 else 1 }).also { notifyQueue = it }
        // An empty queue ends the chain.
        val ch = queue.removeFirstOrNull() ?: return
        // Enabling locally only routes notifications to the callback; the band starts sending them
        // after the descriptor write below.
        g.setCharacteristicNotification(ch, true)
        val cccd = ch.getDescriptor(CCCD)
        if (cccd == null) {
            // With no descriptor, no write takes place and no write callback follows, so
            // GattActionRunnable kind 0 is posted on the main thread instead.
            mainHandler.post(GattActionRunnable(this, g, 0))
            return
        }
        // A characteristic that has both properties gets notifications, which need no
        // acknowledgement from this side.
        val value = if (ch.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        // Logs only the UUID's first segment, for example 6e400003.
        appendLog("SUBSCRIBE -> " + StringUtils.substringBefore(ch.uuid.toString(), '-'))
        // API 33 added writeDescriptor with the value as an argument; older versions set the value
        // on the descriptor object first.
        if (Build.VERSION.SDK_INT >= 33) {
            g.writeDescriptor(cccd, value)
        } else {
            @Suppress("DEPRECATION")
            cccd.value = value
            @Suppress("DEPRECATION")
            g.writeDescriptor(cccd)
        }
    }

    /**
     * Writes the command to the UART TX characteristic; throws when the band has none.
     */
    fun sendOfficialCommand(g: BluetoothGatt, payload: ByteArray, label: String) {
        val tx = g.getService(UART_SERVICE)?.getCharacteristic(UART_TX)
            ?: throw IllegalStateException("UART TX no disponible")
        // Writes with response when the characteristic allows it, otherwise without. A
        // characteristic with only WRITE_NO_RESPONSE gets WRITE_TYPE_NO_RESPONSE.
        val type = if (tx.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        // A one-byte heart-rate command logs as "41".
        appendLog("TX $label -> " + HexFormatter.format(payload))
        // On API 33 and later the payload and write type are passed in the call. Older versions
        // set both on the characteristic object first.
        if (Build.VERSION.SDK_INT >= 33) {
            g.writeCharacteristic(tx, payload, type)
        } else {
            tx.writeType = type
            @Suppress("DEPRECATION")
            tx.value = payload
            @Suppress("DEPRECATION")
            g.writeCharacteristic(tx)
        }
    }

    /**
     * Sends the metric's command, or queues it while the handshake runs. Heart rate gets its stop
     * command when its window ends; then the request ends and the buttons come back.
     */
    fun requestMetric(metric: String) {
        val g = gatt
        // Unknown metric keys return here without any message.
        val command = METRIC_COMMANDS[metric] ?: return
        if (g == null || !uartReady) {
            setStatus("Conecta la pulsera y espera el canal UART")
            return
        }
        if (handshakeBusy) {
            queuedMetric = metric
            appendLog("METRIC QUEUED -> " + metricLabel(metric))
            return
        }
        // The buttons stay off for the whole window, so requests cannot overlap.
        setMetricButtonsEnabled(false)
        setStatus("Midiendo " + metricLabel(metric) + "…")
        // The command goes out from a posted runnable, so it is written on the main thread after
        // this call returns.
        mainHandler.post(MetricRequestRunnable(this, g, metricLabel(metric), command.first, command.second, metric))
        // Timeline: oxygen and blood pressure end at 6 s. Heart rate gets its stop step at 12 s
        // and ends at 12.5 s, half a second after the stop.
        var end = 6_000L
        if (metric == "heart_rate") {
            mainHandler.postDelayed(MetricStepRunnable(this, g, metricLabel(metric), 0), 12_000L)
            end = 12_500L
        }
        mainHandler.postDelayed(MetricStepRunnable(this, g, metricLabel(metric), 1), end)
    }

    /**
     * Enabled only with a connection, a ready UART and no running handshake. Right after
     * connectTo, uartReady is false, so all buttons are off.
     */
    fun updateMetricButtons() = setMetricButtonsEnabled(gatt != null && uartReady && !handshakeBusy)

    /**
     * runOnUiThread lets Bluetooth callbacks call this; on the main thread it runs at once.
     */
    fun setMetricButtonsEnabled(enabled: Boolean) = runOnUiThread { metricButtons.forEach { it.isEnabled = enabled } }

    fun setStatus(text: String) = runOnUiThread { txtStatus.text = text }

    fun appendLog(line: String) {
        // Logcat gets the line at once from any thread. The StringBuilder and the view are touched
        // only on the UI thread.
        Log.d("WearableMonitor", line)
        runOnUiThread {
            log.append(line).append('\n')
            txtLog.text = log
        }
    }

    companion object {
        /**
         * The preferences key of the stored address set, in the same file as the account and
         * consent entries.
         */
        private const val KNOWN_BANDS = "wearable_addresses"
        private const val SCAN_MILLIS = 12_000L
        /**
         * A mask that accepts either kind of delivery.
         */
        private const val NOTIFYING = BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE
        val UART_SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_TX: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_RX: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        /**
         * The descriptor that is written to turn notifications or indications on.
         */
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // The band's UART protocol as this app uses it. Each command is one byte written to TX;
        // a reading comes back on RX as a frame whose first byte is the command that asked for it,
        // followed by its values, one unsigned byte each:
        //   0x0A SETUP_UART, 0x48 SETUP_PPG_UART   handshake (GattActionRunnable 9), no reading
        //   0x41 HEART_RATE       -> [0x41, bpm]
        //   0x42 STOP_HEART_RATE  (MetricStepRunnable 0)
        //   0x43 SPO2             -> [0x43, percent]
        //   0x44 BLOOD_PRESSURE   -> [0x44, systolic, diastolic]
        // The standard Heart Rate Measurement characteristic (2a37) is read as the Bluetooth
        // specification lays it out.
        private val METRIC_COMMANDS = mapOf(
            "heart_rate" to ("HEART_RATE" to singleByte(0x41)),
            "spo2" to ("SPO2" to singleByte(0x43)),
            "blood_pressure" to ("BLOOD_PRESSURE" to singleByte(0x44))
        )
        private val HEART_RATE_MEASUREMENT: UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")

        // Names by the UUID's first segment, for both services and characteristics.
        private val NAMES = mapOf(
            "00001800" to "Acceso genérico", "00001801" to "Atributos genéricos",
            "0000180a" to "Información del dispositivo", "0000180d" to "Frecuencia cardiaca",
            "0000180f" to "Batería", "0000fee7" to "FEE7 (canal del fabricante)",
            "6e400001" to "UART oficial (Nordic)", "00002a00" to "Nombre del dispositivo",
            "00002a01" to "Apariencia", "00002a19" to "Nivel de batería", "00002a24" to "Modelo",
            "00002a26" to "Versión de firmware", "00002a29" to "Fabricante",
            "00002a37" to "Medición de frecuencia cardiaca", "0000fec9" to "FEE7 (ignorada)",
            "0000fea1" to "FEE7 (ignorada)", "6e400002" to "UART TX (escritura)",
            "6e400003" to "UART RX (notificaciones)"
        )
        /**
         * Property bits paired with their names. describeProperties lists names in this order.
         */
        private val PROPERTY_NAMES = listOf(
            BluetoothGattCharacteristic.PROPERTY_BROADCAST to "BROADCAST", BluetoothGattCharacteristic.PROPERTY_READ to "READ",
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE to "WRITE_NO_RESPONSE", BluetoothGattCharacteristic.PROPERTY_WRITE to "WRITE",
            BluetoothGattCharacteristic.PROPERTY_NOTIFY to "NOTIFY", BluetoothGattCharacteristic.PROPERTY_INDICATE to "INDICATE",
            BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE to "SIGNED_WRITE", BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS to "EXTENDED_PROPS"
        )

        /**
         * Unknown keys fall back to the key itself.
         */
        fun metricLabel(metric: String) = when (metric) {
            "heart_rate" -> "frecuencia cardiaca"
            "spo2" -> "oxígeno en sangre"
            "blood_pressure" -> "presión arterial"
            else -> metric
        }

        /**
         * Values above 127 wrap to negative bytes, as 0x80 becomes -128, and still go out on the
         * wire as 0x80.
         */
        fun singleByte(value: Int) = byteArrayOf(value.toByte())

        /**
         * distinctBy keeps the first service of each UUID, so a repeated service is listed and
         * subscribed once.
         */
        fun distinctServices(gatt: BluetoothGatt): List<BluetoothGattService> = gatt.services.distinctBy { it.uuid }

        /**
         * Looks names up by the first segment, lower-cased, so "6E400003-B5A3-…" gives the key
         * "6e400003". A service and a characteristic with the same first segment share a name.
         */
        private fun nameOf(uuid: String) = NAMES[StringUtils.substringBefore(uuid, '-').lowercase(Locale.ROOT)]

        fun describeService(uuid: String) = nameOf(uuid) ?: "Servicio desconocido"

        fun describeCharacteristic(uuid: String) = nameOf(uuid) ?: "Característica desconocida"

        /**
         * Properties READ and NOTIFY give "READ|NOTIFY"; when no listed bit is set the result is
         * "NONE".
         */
        fun describeProperties(ch: BluetoothGattCharacteristic) =
            PROPERTY_NAMES.filter { ch.properties and it.first != 0 }.joinToString("|") { it.second }.ifEmpty { "NONE" }

        /**
         * The backslash is escaped first, so the backslashes added for quotes and control
         * characters are not doubled again.
         */
        fun escapeJson(value: String) = value.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")

        /**
         * Reads the standard Heart Rate Measurement: flags, then the rate as one byte, or as two
         * little-endian bytes when bit 0 of the flags is set.
         */
        fun handleNotification(a: WearableMonitorActivity, device: BluetoothDevice, ch: BluetoothGattCharacteristic, value: ByteArray) {
            // Other characteristics, and frames shorter than two bytes, are ignored.
            if (ch.uuid != HEART_RATE_MEASUREMENT || value.size < 2) return
            val flags = value[0].toInt()
            // [0x00, 0x48] gives 72 bpm. [0x01, 0x2C, 0x01] gives 0x012C = 300. A 16-bit flag with
            // only two bytes returns without a reading.
            val bpm = if (flags and 1 == 0) value[1].toInt() and 0xFF
            else if (value.size >= 3) (value[1].toInt() and 0xFF) or ((value[2].toInt() and 0xFF) shl 8) else return
            publishReading(a, "heart_rate", device.address, listOf("value" to bpm))
        }

        /**
         * Reads a UART reading frame (see the protocol above). A value out of its plausible range,
         * as the band sends while it still measures, is no reading.
         */
        fun applyCandidate(a: WearableMonitorActivity, value: ByteArray) {
            // Bytes are made unsigned first, so 0xC8 reads as 200 and not -56.
            val v = value.map { it.toInt() and 0xFF }
            val values = when (v.firstOrNull()) {
                // [0x41, 0x48] gives a heart rate of 72, while [0x41, 0x00] fails the 30..220
                // range and is dropped.
                0x41 -> if (v.size >= 2 && v[1] in 30..220) "heart_rate" to listOf("value" to v[1]) else null
                0x43 -> if (v.size >= 2 && v[1] in 70..100) "spo2" to listOf("value" to v[1]) else null
                // Both values must be in range: [0x44, 0x78, 0x50] gives 120/80.
                0x44 -> if (v.size >= 3 && v[1] in 70..250 && v[2] in 40..150) "blood_pressure" to listOf("systolic" to v[1], "diastolic" to v[2]) else null
                else -> null
            } ?: return
            publishReading(a, values.first, a.gatt?.device?.address ?: "", values.second)
        }

        private fun publishReading(a: WearableMonitorActivity, metric: String, address: String, values: List<Pair<String, Int>>) {
            // time is epoch milliseconds at publish time, not at the time the band measured.
            val json = JSONObject().put("metric", metric).put("address", address).put("time", System.currentTimeMillis())
            // Blood pressure adds "systolic":120 and "diastolic":80 next to metric, address and
            // time.
            values.forEach { json.put(it.first, it.second) }
            val text = json.toString()
            a.appendLog("READING -> $text")
            // Shows only the values joined by " / ", as in "presión arterial: 120 / 80".
            a.runOnUiThread { a.txtReading.text = metricLabel(metric) + ": " + values.joinToString(" / ") { it.second.toString() } }
            // Runs on the thread that got the frame, and WearableStore calls its observers on that
            // same thread.
            WearableStore.publish(text)
        }
    }
}

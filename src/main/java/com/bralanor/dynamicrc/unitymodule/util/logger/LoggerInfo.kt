/*
 * Keeps a fixed-size, in-memory ring buffer of timestamped log text for one logger id, along with
 * a map of string metadata. The constructor reads a KB limit from runtime vars, allocates the
 * buffer and seeds the id and user_id entries. addLogs writes each entry, prefixed with
 * "@<millis>>", at the current position and wraps to the start when the end is reached. getAllData
 * copies the contents out oldest-first without moving the write position. All public methods
 * synchronize on the instance, which shares the buffer, its position and the wrap flag.
 */
package com.bralanor.dynamicrc.unitymodule.util.logger

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import java.nio.ByteBuffer

class LoggerInfo(id: String) {
    private val TAG = "LoggerInfo"
    @Volatile private lateinit var dataBuffer: ByteBuffer
    @Volatile private var loggerId: String = ""
    @Volatile private var metaData: HashMap<String, String> = HashMap()

    @Synchronized
    fun getAllMetaData(): HashMap<String, String> {
        // Hands out the backing map itself rather than a copy, so later additions show through to
        // the caller.
        return metaData
    }

    @Synchronized
    fun addMetaData(data: Map<String, String>) {
        metaData.putAll(data)
    }

    @Synchronized
    private fun addMetaData(key: String, value: String) {
        metaData[key] = value
    }


    @Synchronized
    fun getMetaData(key:String):String?{
        if(metaData.containsKey(key)){
            return metaData.get(key)
        }
        else return  null
    }


    @Volatile private var cycleCompleted = false
    @Volatile private var size: Int = 0
    @Volatile private var sizeType = 0
    @Volatile private var memorySize = 0

    init {
        loggerId = id
        // size type 1: the limit is given in KB
        setMaximumSize(KrakenApplication.runtimeVars["loggerFileSizeLimitInKB"].toString().toInt(), 1)
        if (::dataBuffer.isInitialized) dataBuffer.position(0)
        addMetaData("id", id)
        addMetaData("user_id", PreferenceManager.getInstance().userId.toString())
    }

    @Synchronized
    fun addLogs(originalData: String) {
        if (!::dataBuffer.isInitialized) return

        val logEntry = "@${java.lang.System.currentTimeMillis()}>$originalData"
        val data = logEntry.toByteArray()
        // Circular buffer: entries that don't fit wrap around to the start
        if (data.size > memorySize) {
            dataBuffer.position(0)
            dataBuffer.put(data, 0, memorySize)
            dataBuffer.position(0)
            cycleCompleted = true
        } else {
            val rem = memorySize - dataBuffer.position()
            // With memorySize 1024, position 1000 and a 40-byte entry, rem is 24: 24 bytes go at
            // the end, 16 at the start, and the position ends at 16.
            if (rem > data.size) {
                dataBuffer.put(data)
            } else {
                dataBuffer.put(data, 0, rem)
                dataBuffer.position(0)
                dataBuffer.put(data, rem, data.size - rem)
                cycleCompleted = true
            }
        }
    }


    @Synchronized
    fun deriveLogfileName(metaData : LoggerMetaData):String {
        return String.format(
            "LOG_FILE_%s_%s_%s_%s_%s_%s",
            metaData.id,
            metaData.userId,
            metaData.aaID,
            metaData.gameID,
            metaData.tournamentID,
            metaData.timestamp
        )
    }


    @Synchronized
    fun getAllData(): ByteBuffer {
        if (::dataBuffer.isInitialized) {
            dataBuffer.run {
                val store = position()
                // remaining() below is capacity minus position, because the limit never moves from
                // capacity.
                val res = ByteBuffer.allocate(if (cycleCompleted) memorySize else position())
                // After a wrap, the oldest data lies after the current position
                if (cycleCompleted) {
                    val remBuff = ByteArray(remaining())
                    get(remBuff)
                    res.put(remBuff)
                }
                position(0)
                val buff = ByteArray(store)
                get(buff)
                res.put(buff)
                // Restores the write position so the next addLogs continues where it left off; the
                // returned buffer is not flipped.
                position(store)
                return res
            }
        }
        return ByteBuffer.allocate(0)
    }

    private fun setMaximumSize(size: Int, type: Int): Boolean {
        val isSizeTypeSetSuccessfully: Boolean
        if (size > 0 && size <= Long.MAX_VALUE) {
            if (type == 1 || type == 2) {
                this.size = size
                sizeType = type
                // Type 1 means KB, so 64 gives 65536 bytes; type 2 takes size as bytes.
                memorySize = deriveMemorySize(this.size, this.sizeType)
                dataBuffer = ByteBuffer.allocate(memorySize)
                isSizeTypeSetSuccessfully = true
            } else {
                Logger.e(
                    TAG,
                    "size type should be a value in 1 or 2"
                )
                isSizeTypeSetSuccessfully = false
            }
        } else {
            isSizeTypeSetSuccessfully = false
            Logger.e(TAG, "Set a size between 1 and ${Long.MAX_VALUE}")
        }
        return isSizeTypeSetSuccessfully
    }

    private fun deriveMemorySize(size: Int, type: Int): Int = when (type) {
        1 -> {
            1024.times(size.toInt())
        }
        2 -> size
        else -> -1
    }

}

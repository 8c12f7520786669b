/*
 * Adapts a kotlinx.serialization KSerializer to DataStore's Serializer, so a DataStore persists
 * its value as protobuf bytes. readFrom drains the whole stream into memory before decoding it in
 * one pass, and writeTo encodes the value in one shot.
 */
package app.lockscreen.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.protobuf.ProtoBuf
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * DataStore serializer that stores values as protobuf via kotlinx.serialization.
 */
class ProtoSerializer<T>(defaultValue: T, serializer: KSerializer<T>) : Serializer<T>  {
    override val defaultValue: T = defaultValue

    private val serializer = serializer

    override suspend fun readFrom(input: InputStream): T {
        try {
            // The starting capacity is the larger of 8 KiB and available(); reading goes on until
            // read returns -1, so a stream that is shorter or longer than that estimate is still
            // read in full.
            ByteArrayOutputStream((8 * 1024).coerceAtLeast(input.available())).let { bos ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val offset = input.read(buffer)
                    if (offset < 0) {
                        break
                    }
                    bos.write(buffer, 0, offset)
                }
                return ProtoBuf.Default.decodeFromByteArray(serializer, bos.toByteArray())
            }
        } catch (e: SerializationException) {
            // Rethrowing as CorruptionException lets DataStore's corruption handler, when one is
            // configured, replace the bad file instead of failing every read.
            throw CorruptionException("Error deserializing proto", e)
        }
    }

    public override suspend fun writeTo(value: T, output: OutputStream) {
        output.write(ProtoBuf.Default.encodeToByteArray(serializer, value))
    }
}

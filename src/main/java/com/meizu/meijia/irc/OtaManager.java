/*
 * Runs a Bluetooth LE firmware upload to a remote device as a state machine driven by callbacks.
 * prepare() loads the firmware file into FirmwareBlocks and enables status notifications. After
 * that, each step is started by a write-completion callback or a status notification. The upload
 * sends the block length, every chunk of each full block, then the shorter length and chunks of
 * the final block, and then the end and reboot commands. setStatus stores each progress percentage
 * or negative error code and posts it with the device address.
 */
package com.meizu.meijia.irc;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.device.DeviceConnection;
import com.meizu.router.lib.event.UpdateRemoteFirmwareProgressEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class OtaManager extends BaseManager {
	/**
	 * Below serviceUuid, controlUuid takes 32-bit commands, gpioMapUuid takes the GPIO map,
	 * patchLengthUuid takes the 16-bit length of the next block and blockUuid takes chunk bytes.
	 * servStatusUuid notifies the codes that move the upload forward.
	 */
	final static UUID serviceUuid = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
	final static UUID controlUuid = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
	final static UUID gpioMapUuid = UUID.fromString("724249f0-5eC3-4b5f-8804-42345af08651");
	final static UUID unusedUuid = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
	final static UUID patchLengthUuid = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
	final static UUID blockUuid = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
	final static UUID servStatusUuid = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");


	private final String firmwarePath;
	private final FirmwareBlocks blocks;
	private final DeviceConnection gattConnection;
	/**
	 * chunkIndex is the last chunk written in the current block, so -1 means the next write starts
	 * that block at chunk 0.
	 */
	private int blockIndex = 0;
	private int chunkIndex = -1;
	/**
	 * These flags become true in order: lastBlockSent (only the final block remains), then
	 * lastBlockPrepared, lastBlockWritten and endSent. advance() picks its step from the first
	 * flag that is still false.
	 */
	private boolean lastBlockPrepared;
	private boolean lastBlockWritten;
	private boolean lastBlockSent;
	private boolean endSent;
	private int statusCode;


	private boolean enableNotifications() {
		if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 1 Enable notifications for UUID_OTA_SERV_STATUS");
		final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(servStatusUuid);
		return characteristic != null && gattConnection.setNotification(characteristic, true);
	}


	private void setMemoryType() {
		if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 2 Set Memory type " + String.format("%#10x", 0x13000000));
		final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(serviceUuid, controlUuid);
		if (characteristic != null) {
			// Android packs FORMAT_UINT32 little-endian at offset 0. A missing characteristic or a
			// refused write posts -18 instead.
			characteristic.setValue(0x13000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			if (gattConnection.writeCharacteristic(characteristic)) return;
		}
		setStatus(-18);
	}


	private void setGpioMap() {
		if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 3 Set GPIO map " + String.format("%#10x", 0x5060300));
		final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(serviceUuid, gpioMapUuid);
		if (characteristic != null) {
			characteristic.setValue(0x5060300, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			if (gattConnection.writeCharacteristic(characteristic)) return;
		}
		setStatus(-18);
	}


	private void sendPatchLength() {
		// Full blocks announce blockSize. Once only the final block remains, the remainder is sent
		// instead: 501 bytes with 240-byte blocks gives 501 % 240 = 21. If the length divides
		// evenly, the full size stays.
		int value = blocks.getBlockSize();
		if (lastBlockSent) {
			// the last block only carries the remaining bytes
			if (blocks.getDataLength() % value != 0) value = blocks.getDataLength() % value;
			// This is set before the write, so the next advance() sends the final block rather
			// than this length again.
			lastBlockPrepared = true;
			if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 6 Prepare last block " + value);
		}
		else {
			if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 4 Set SPOTA_PATCH_LENGTH " + value);
		}
		final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(serviceUuid, patchLengthUuid);
		if (characteristic != null) {
			characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			if (gattConnection.writeCharacteristic(characteristic)) return;
		}
		setStatus(-18);
	}


	/**
	 * Runs after a patch-length write and on a 0x2 notification. Each call performs the single
	 * step that the flags mark as next.
	 */
	private void advance() {
		if (!lastBlockSent) sendBlock();
		else if (!lastBlockPrepared) sendPatchLength();
		else if (!lastBlockWritten) sendBlock();
		else if (!endSent) sendEnd();
		else sendReboot();
	}


	private float sendBlock() {
		// Progress counts the current block, so block 0 of 3 gives 33.3, which is posted as 33.
		float progress = 100f * (blockIndex + 1) / blocks.getBlockCount();
		if (!lastBlockWritten) {
			if (Log.enabled) Log.AppLog.debug("IROtaManager", lastBlockSent ? "Step: 7 Sending last block" : "Step: 5 Sending block " + (blockIndex + 1) + " of " + blocks.getBlockCount());
			final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(serviceUuid, blockUuid);
			if (characteristic != null) {
				final byte[][] chunks = blocks.getChunks(blockIndex);
				// chunkIndex + 1 is the chunk due now.
				characteristic.setValue(chunks[chunkIndex + 1]);
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (gattConnection.writeCharacteristic(characteristic)) {
					// once every chunk of the block is written, move on to the next block
					if (++chunkIndex == chunks.length - 1) {
						chunkIndex = -1;
						if (!lastBlockSent) ++blockIndex;
						else lastBlockWritten = true;
						// This is set when the block now due is the final one. With 3 blocks it
						// becomes true after block 1, when blockIndex is 2, so advance() sends the
						// shorter length before block 2.
						if (blockIndex + 1 == blocks.getBlockCount()) lastBlockSent = true;
					}
				}
				else progress = -18f;
			}
		}
		setStatus((int) progress);
		return progress;
	}


	private void sendEnd() {
		if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 8 Send SUOTA END command");
		final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(serviceUuid, controlUuid);
		if (characteristic != null) {
			characteristic.setValue(0xFE000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			if (gattConnection.writeCharacteristic(characteristic)) {
				// Setting endSent makes the next advance() send the reboot. The control write
				// itself is not chained in onCharacteristicWrite.
				endSent = true;
				return;
			}
		}
		setStatus(-18);
	}


	private void sendReboot() {
		if (Log.enabled) Log.AppLog.debug("IROtaManager", "Step: 9 Send SUOTA REBOOT command");
		final BluetoothGattCharacteristic characteristic = gattConnection.getCharacteristic(serviceUuid, controlUuid);
		if (characteristic != null) {
			characteristic.setValue(0xFD000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			if (gattConnection.writeCharacteristic(characteristic)) {
				gattConnection.setRebooting(true);
				setStatus(-19);
				return;
			}
		}
		setStatus(-18);
	}

	public void setStatus(int status)  {
		// Negative values are logged as errors. Every value is stored for isStatusOk and posted.
		if (status < 0) Log.AppLog.error("IROtaManager", "setStatusEvent: " + status);
		statusCode = status;
		EventBus.post(new UpdateRemoteFirmwareProgressEvent(gattConnection.getAddress(), status));
	}

	public OtaManager(DeviceConnection gattConnection, String firmwarePath) {
		this.gattConnection = gattConnection;
		this.firmwarePath = firmwarePath;
		blocks = new FirmwareBlocks();
	}

	public boolean isStatusOk() {
		return statusCode >= 0;
	}

	public boolean onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		if (servStatusUuid.equals(characteristic.getUuid())) {

			Log.AppLog.debug("IROtaManager", "onCharacteristicChange: " + HexUtil.toHexString(characteristic.getValue()));

			// The raw bytes are read as a big-endian signed number and formatted as trimmed hex,
			// so a value of 16 gives "0x10".
			final int status = new BigInteger(characteristic.getValue()).intValue();
			final String code = String.format("%#10x", status).trim();
			// 0x10 and 0x1 start the GPIO map write, and 0x2 runs the next step. 0x3 posts -17,
			// and any other code posts its negated value parsed from the hex digits.
			if (HexUtil.textEquals(code, "0x10")) setGpioMap();
			else if (HexUtil.textEquals(code, "0x2")) advance();
			else if (HexUtil.textEquals(code, "0x3") || HexUtil.textEquals(code, "0x1")) {
				if (status == 1) setGpioMap();
				else setStatus(-17);
			}
			else setStatus(-DensityUtil.parseInt(code.replace("0x", "")));
			return true;
		}
		return false;
	}

	public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
		return true;
	}

	public boolean onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
		return true;
	}

	public boolean onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			final UUID uuid = characteristic.getUuid();
			if (gpioMapUuid.equals(uuid)) sendPatchLength();
			else if (patchLengthUuid.equals(uuid)) advance();
			else if (blockUuid.equals(uuid) && chunkIndex != -1) sendBlock();
		}
		else {
			Log.AppLog.error("IROtaManager", "onCharacteristicWrite: Fail to write " + HexUtil.toHexString(characteristic.getValue()));
			setStatus(-18);
		}
		return true;
	}

	public boolean onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
		if (servStatusUuid.equals(descriptor.getCharacteristic().getUuid())) {
			// A successful write to the status descriptor starts the sequence by writing the
			// memory type.
			if (status == BluetoothGatt.GATT_SUCCESS) setMemoryType();
			else setStatus(-18);
			return true;
		}
		return false;
	}


	/**
	 * Returns true only if the base start succeeds, the file loads and notifications are enabled.
	 * A read failure posts -9 and returns false.
	 */
	public boolean prepare() {
		boolean ok = false;
		if (super.onStart()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(firmwarePath);
				blocks.load(inputStream, 240);
				ok = enableNotifications();
			}
			catch (IOException e) {
				Log.AppLog.warn("IROtaManager", e.toString());
				if (inputStream != null) try {
					inputStream.close();
				}
				catch (IOException eio) {
					Log.AppLog.warn("IROtaManager", eio.toString());
				}
				setStatus(-9);
			}
			finally {
				if (inputStream != null) try {
					inputStream.close();
				}
				catch (IOException e) {
					Log.AppLog.warn("IROtaManager", e.toString());
				}
			}
		}
		return ok;
	}


	static final class FirmwareBlocks {

		/**
		 * data holds the firmware followed by one checksum byte, so data.length is one more than
		 * the number of bytes read.
		 */
		private int blockSize = 0;
		private int dataLength;
		private byte[] data;
		private byte[][][] chunks;
		private int blockCount = -1;

		// XOR checksum over the firmware bytes
		private byte computeCrc() {
			byte crc = 0;
			for (int i = 0; i < dataLength; ++i) {
				crc ^= com.google.common.primitives.UnsignedBytes.toInt(data[i]);
			}

			if (Log.enabled) Log.AppLog.debug("IROtaManager", "crc: " + String.format("%#10x", crc));
			return crc;
		}


		public int getBlockSize() {
			return blockSize;
		}


		// reads the firmware, appends the checksum byte and splits it into blocks of 20-byte chunks
		public void load(InputStream inputStream, int blockSize) throws IOException {
			// available() sizes the buffer, plus one byte for the checksum. dataLength then
			// becomes the count actually read, which is where computeCrc stops and where the
			// checksum is stored.
			dataLength = inputStream.available();
			data = new byte[dataLength + 1];
			dataLength = inputStream.read(data);
			data[dataLength] = computeCrc();
			this.blockSize = blockSize;
			// The count includes the checksum byte: 500 firmware bytes make 501, and ceil(501 /
			// 240) = 3 blocks.
			blockCount = (int) Math.ceil((double)data.length / this.blockSize);
			chunks = new byte[blockCount][][];
			int totalBytes = 0;
			int totalChunks = 0;
			for (int block = 0, blockBytes = 0, chunkCount; block < blockCount; blockBytes = 0, ++block) {
				int currentBlockSize = blockSize;
				// The final block holds the remainder, 21 bytes in that example, unless the length
				// divides evenly.
				if (block + 1 == blockCount && data.length % blockSize != 0) currentBlockSize = data.length % blockSize;
				chunkCount = (int) Math.ceil((double) currentBlockSize / 20);
				byte[][] chunks = this.chunks[block] = new byte[chunkCount][];
				for (int chunk = 0; blockBytes < currentBlockSize; ++chunk) {
					int currentChunkSize = 20;
					// The chunk reaching the end of data is cut to what is left, so the final
					// 21-byte block has chunks of 20 and 1 bytes.
					if (totalBytes + 20 > data.length) currentChunkSize = data.length - totalBytes;
					else if (blockBytes + 20 > currentBlockSize) currentChunkSize = blockSize % 20;
					if (Log.enabled) Log.AppLog.debug("IROtaManager", "total bytes: " + data.length + ", offset: " + totalBytes + ", block: " + block + ", chunk: " + (chunk + 1) + ", blocksize: " + currentBlockSize + ", chunksize: " + currentChunkSize);
					final byte[] bytes = Arrays.copyOfRange(data, totalBytes, totalBytes + currentChunkSize);
					chunks[chunk] = bytes;
					++totalChunks;
					// blockBytes steps by a full 20, so the loop ends once the block size is
					// reached or passed. totalBytes moves by the real chunk size.
					blockBytes += 20;
					totalBytes += currentChunkSize;
				}
			}
			if (Log.enabled) Log.AppLog.debug("IROtaManager", "initBlocks: total=" + totalChunks);
		}

		public byte[][] getChunks(int blockIndex) {
			return chunks[blockIndex];
		}


		public int getDataLength() {
			// This length includes the checksum byte, and sendPatchLength uses it to size the
			// final block.
			return data.length;
		}

		public int getBlockCount() {
			return blockCount;
		}
	}

}

package SylaVik;

/**
 * Shared buffering and mode dispatch for block ciphers. Mode codes as processBytes uses them: 2
 * and 1 are ECB encrypt and decrypt, 3 and 4 are CBC encrypt and decrypt, 5 is buffered ECB
 * decryption.
 */
abstract class BlockCipherBase implements CipherTransform {
	/*
	 * Variable that tracks whether the block is complete.
	 */
	protected boolean finished = false;

	/*
	 * Holds when the object should be reset after a flush.
	 */
	protected boolean flushed = false;

	/*
	 * Buffer block size.
	 */
	protected int blockSize = 0;

	/*
	 * Offset within the buffer.
	 */
	protected int blockOffset = 0;

	/*
	 * Buffer of one block.
	 */
	protected byte[] block = null;
	
	/**
	 * Initialization vector; a copy of the one given to the constructor.
	 */
	protected byte[] iv = null;
	
	/**
	* Block cipher mode.
	*/
	protected int mode = 2;

	/**
	 * Padding setting.
	 */
	protected int padding = 1;

	/**
	* Signifies whether data is passed to processStream instead of being processed in blocks.
	*/
	protected boolean streaming = false;
	/**
	 * Stores pending data of the buffered mode, up to two blocks.
	 */
	protected byte[] pending = null;

	/**
	 * The tracked raw pending data length.
	 */
	protected int pendingLength = 0;

	protected BlockCipherBase(byte[] initialVector, int blockSize, int blockOffset, int mode, int padding) {
		this.blockSize = blockSize;
		this.blockOffset = blockOffset;
		this.mode = mode;
		this.padding = padding;
		// Cloned so that later changes to the caller's array cannot alter this cipher's vector.
		this.iv = initialVector != null ? initialVector.clone() : null;
		this.block = new byte[this.blockSize];
		// Two blocks is the most that processBuffered ever holds back between calls.
		this.pending = new byte[this.blockSize * 2];
		this.pendingLength = 0;
	}

	public int transform(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception {
		if (offset + length > input.length) {
			throw new Exception("Input offset and length combination goes beyond bounds of array.");
		}

		// The output check uses the input length, so the output needs room for all of it even when
		// fewer bytes get processed.
		if (bufferOffset + length > buffer.length) {
			throw new Exception("Output offset and length combination goes beyond bounds of array.");
		}

		if (this.streaming) {
			// Streaming skips the mode dispatch and always reports the whole length as consumed.
			this.processStream(input, offset, length, buffer, bufferOffset);
			return length;
		}
		// Modes other than 3 and 4 only process whole blocks.
		if ((this.mode != 4) && (this.mode != 3)) {
			// With blockSize 16, a length of 40 becomes 32 and the last 8 bytes are left for the
			// caller to pass again. Mode 5 is truncated here as well.
			length = (length / blockSize) * blockSize;
		}

		return this.processBytes(input, offset, length, buffer, bufferOffset);
	}
	
	public int processBytes(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception {
		if (this.mode == 2) {
			this.encryptEcb(input, offset, length, buffer, bufferOffset);
		} else if (this.mode == 1) {
			this.decryptEcb(input, offset, length, buffer, bufferOffset);
		} else if (this.mode == 3) {
			this.encryptCbc(input, offset, length, buffer, bufferOffset);
		} else if (this.mode == 4) {
			this.decryptCbc(input, offset, length, buffer, bufferOffset);
		} else if (this.mode == 5) {
			return this.processBuffered(input, offset, length, buffer, bufferOffset);
		}
		return length;
	}
	
	protected abstract void encryptEcb(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception;

	protected abstract void decryptEcb(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception;

	protected abstract void encryptCbc(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception;

	protected abstract void decryptCbc(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception;

	/*
	 * Processes whole blocks while keeping more than two blocks' worth of data back in the pending buffer.
	 */
	protected int processBuffered(byte[] input, int offset, int length, byte[] buffer, int bufferOffset) throws Exception {
		int processedLength = 0;
		// Takes whole blocks while more than two blocks would remain, so after any processing one
		// to two blocks stay pending. With blockSize 16, 20 pending and 30 new bytes: 50 goes to
		// 34 and then 18, so 32 bytes are decrypted and 18 kept.
		while (this.pendingLength + length - processedLength > this.blockSize * 2) {
			processedLength += this.blockSize;
		}
		if (processedLength > 0) {
			byte[] toProcess = new byte[this.pendingLength + length];
			System.arraycopy(this.pending, 0, toProcess, 0, this.pendingLength);
			System.arraycopy(input, offset, toProcess, this.pendingLength, length);

			this.decryptEcb(toProcess, 0, processedLength, buffer, bufferOffset);

			this.pendingLength = toProcess.length - processedLength;
			System.arraycopy(toProcess, processedLength, this.pending, 0, this.pendingLength);
		} else {
			// This fits, because reaching this branch means pending plus input is at most two
			// blocks.
			System.arraycopy(input, offset, this.pending, this.pendingLength, length);
			this.pendingLength += length;
		}
		return processedLength;
	}

	protected abstract void processStream(byte[] input, int offset, int bytesRead, byte[] output, int outputOffset) throws Exception;
}

package SylaVik;

/** A cipher transform: whole blocks through transform, the last part through transformFinal. */
interface CipherTransform {
	int transform(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception;

	byte[] transformFinal(byte[] input, int offset, int length) throws Exception;
}

package demo.printlib.export;

public class preDefiniation
{
	/*
	 * 打印数据的传送模式: TM_NONE 逐条发送, TM_DT_V1 整页一次发送, TM_DT_V2 整页分块发送
	 */
	public enum TransferMode
	{
		TM_NONE(0), TM_DT_V1(1), TM_DT_V2(2);

		private final int mValue;

		TransferMode(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}
	}
}

package SylaVik;

class ProviderStub extends BaseProvider
{
} // end ProviderStub

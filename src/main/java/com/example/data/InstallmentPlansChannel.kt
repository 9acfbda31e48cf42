package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

suspend fun ProducerScope<List<InstallmentPlanRecord>>.observeInstallmentPlans(
    localStore: LocalWorkshopStore,
    repository: FinanceRepository,
    userId: String
) {
    val localJob = launch { collectLocalInstallmentPlans(localStore) }
    val cloudJob = launch { collectCloudInstallmentPlans(repository, userId, localStore) }
    // Cloud sync only stops once local collection ends; cancelling it earlier would freeze the
    // store.
    localJob.join()
    // Cloud sync only runs as long as the local stream is being collected
    cloudJob.cancel()
}

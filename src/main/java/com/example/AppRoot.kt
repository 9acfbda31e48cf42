/*
 * Composes the app's root screen: a top bar of shortcut icons, a scrollable row of the five main
 * tabs, one NavHost holding every route, and add buttons for the tabs that create records. The
 * four view models are created here once, and the same instances go to every destination, so
 * screens share motor lists, tool inputs and invoice drafts across navigation. Three feedback
 * flows feed a single snackbar host. The entitlement flow gates every write: a refused write sets
 * paywallReason, which shows PaywallDialog over the scaffold. Cross-screen actions first load data
 * into a shared view model and then navigate.
 */
package com.example

import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Engineering
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Schema
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Engineering
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Schema
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.data.FinanceRepository
import com.example.data.CommercialRepository
import com.example.data.GuideDestination
import com.example.data.MotorCategory
import com.example.data.MotorRepository
import com.example.data.WorkshopPreferences
import com.example.ui.screens.AdminSalesScreen
import com.example.ui.screens.AppUpdateScreen
import com.example.ui.screens.DiagramsScreen
import com.example.ui.screens.EngineeringHubScreen
import com.example.ui.screens.EngineeringHubSubTab
import com.example.ui.screens.FinanceScreen
import com.example.ui.screens.GuideScreen
import com.example.ui.screens.PaywallDialog
import com.example.ui.screens.PaywallReason
import com.example.ui.screens.SubscriptionScreen
import com.example.ui.screens.SupportScreen
import com.example.ui.viewmodel.ToolsViewModel
import com.example.ui.viewmodel.FinanceViewModel
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.MotorDetailScreen
import com.example.ui.screens.MotorEditorScreen
import com.example.ui.screens.RegistryScreen
import com.example.ui.screens.SettingsDialog
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.UiState
import com.example.ui.viewmodel.CommercialViewModel
import com.google.firebase.auth.FirebaseAuth

/** The main tabs, in the order of the tab row. */
internal val topTabs = listOf(
    TopTabItem(Routes.DASHBOARD, R.string.tab_dashboard, Icons.Filled.Dashboard, Icons.Outlined.Dashboard),
    TopTabItem(Routes.REGISTRY, R.string.tab_registry, Icons.Filled.Folder, Icons.Outlined.Folder),
    TopTabItem(Routes.FINANCE, R.string.tab_finance, Icons.Filled.AccountBalanceWallet, Icons.Outlined.AccountBalanceWallet),
    TopTabItem(Routes.DIAGRAMS, R.string.tab_diagrams, Icons.Filled.Schema, Icons.Outlined.Schema),
    TopTabItem(Routes.ENGINEERING, R.string.tab_engineering, Icons.Filled.Engineering, Icons.Outlined.Engineering),
)

/**
 * The app's root: top bar, the tab row of the main tabs, one NavHost over every route and the
 * floating action buttons of the tabs that add records.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRoot(prefs: WorkshopPreferences) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // destination.route is the registered route pattern, not the filled-in path, so detail and
    // editor entries never equal a tab route. Before the back stack has an entry the value falls
    // back to DASHBOARD, so the dashboard add button shows from the first frame.
    val currentRoute = backStackEntry?.destination?.route ?: Routes.DASHBOARD
    // One ToolsViewModel for the engineering and diagrams tabs, so both keep their inputs.
    val toolsViewModel: ToolsViewModel = viewModel { ToolsViewModel() }
    val context = LocalContext.current
    // The signed-in user's id; the finance data are kept and synced under it.
    val uid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
    // viewModel with an initializer builds the instance only the first time for this store owner
    // and returns the stored one afterwards. The uid captured here therefore stays fixed for that
    // view model's lifetime, even if the signed-in user changes. An empty uid is passed when
    // nobody is signed in.
    val financeViewModel = viewModel { FinanceViewModel(FinanceRepository(context), prefs, uid) }
    // Motor job cards of the signed-in user.
    val mainViewModel = viewModel {
        MainViewModel(MotorRepository(context), prefs, uid)
    }
    // One host serves motor, commercial and finance feedback; showSnackbar calls queue on it, so
    // messages from different view models appear one after another.
    val snackbarHostState = remember { SnackbarHostState() }
    val motorFeedback by mainViewModel.feedbackMessage.collectAsStateWithLifecycle()
    // Keyed on the message, so each new non-null text restarts the effect. showSnackbar suspends
    // until the snackbar leaves, and only then does clearFeedback reset the flow, which lets the
    // same text show again later. If the text changes while one is showing, the old effect is
    // cancelled before it clears anything.
    LaunchedEffect(motorFeedback) {
        motorFeedback?.let { snackbarHostState.showSnackbar(it); mainViewModel.clearFeedback() }
    }
    var showSettings by remember { mutableStateOf(false) }
    // The dialog sits outside the Scaffold and shows whenever showSettings is true; its trailing
    // lambda is the dismiss callback that sets the flag back to false.
    if (showSettings) SettingsDialog(mainViewModel) { showSettings = false }
    // Subscription, sales and support for the signed-in user; this device is told apart by ANDROID_ID.
    val commercialViewModel = viewModel {
        // These user fields are read once, when the view model is first built.
        // Settings.Secure.getString may return null, so every value goes through orEmpty, and the
        // verified flag is false without a user.
        val user = FirebaseAuth.getInstance().currentUser
        CommercialViewModel(
            repository = CommercialRepository(context),
            preferences = prefs,
            currentUserId = user?.uid.orEmpty(),
            currentUserEmail = user?.email.orEmpty(),
            currentUserEmailVerified = user?.isEmailVerified == true,
            currentUserDisplayName = user?.displayName.orEmpty(),
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
        )
    }
    // One collection of the sales configuration feeds the guide videos, the update page and the
    // admin screen.
    val salesConfig by commercialViewModel.salesConfig.collectAsStateWithLifecycle()
    val commercialFeedback by commercialViewModel.feedback.collectAsStateWithLifecycle()
    LaunchedEffect(commercialFeedback) {
        commercialFeedback?.let { snackbarHostState.showSnackbar(it); commercialViewModel.clearFeedback() }
    }
    val financeFeedback by financeViewModel.feedback.collectAsStateWithLifecycle()
    LaunchedEffect(financeFeedback) {
        financeFeedback?.let { snackbarHostState.showSnackbar(it); financeViewModel.clearFeedback() }
    }
    // What the signed-in user may write; the screens only read it. A refused write opens the
    // paywall, naming a suspended account or else an ended trial or plan.
    val entitlement by commercialViewModel.entitlement.collectAsStateWithLifecycle()
    var paywallReason by remember { mutableStateOf<PaywallReason?>(null) }
    // Recomputed on every recomposition from the latest entitlement, and each lambda below that
    // assigns it captures the value of the composition that built it. Example: a suspended account
    // gets SUBSCRIPTION_SUSPENDED; an expired trial without suspension gets TRIAL_OR_PLAN_EXPIRED.
    val blockedReason = if (entitlement.isSuspended) PaywallReason.SUBSCRIPTION_SUSPENDED else PaywallReason.TRIAL_OR_PLAN_EXPIRED
    // A non-null reason shows the dialog. Both actions clear it first, and the subscription action
    // then navigates, so the dialog never stays above the subscription page.
    paywallReason?.let { reason ->
        PaywallDialog(
            reason = reason,
            onDismiss = { paywallReason = null },
            onOpenSubscription = { paywallReason = null; navController.navigate(Routes.SUBSCRIPTION) },
        )
    }

    // The snackbar host and add buttons are attached to the Scaffold, so they stay in place while
    // NavHost swaps the content; the bars' padding is applied to NavHost.
    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { Text(stringResource(R.string.app_name)) },
                    actions = {
                        IconButton(onClick = { navController.navigate(Routes.SUBSCRIPTION) }) {
                            Icon(Icons.Filled.WorkspacePremium, contentDescription = "اشتراک")
                        }
                        IconButton(onClick = { navController.navigate(Routes.SUPPORT) }) {
                            Icon(Icons.Filled.SupportAgent, contentDescription = "پشتیبانی")
                        }
                        IconButton(onClick = { navController.navigate(Routes.GUIDE) }) {
                            Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = "راهنما")
                        }
                        if (commercialViewModel.isAdmin) {
                            IconButton(onClick = { navController.navigate(Routes.ADMIN_SALES) }) {
                                Icon(Icons.Filled.AdminPanelSettings, contentDescription = "مدیریت فروش")
                            }
                        }
                        IconButton(onClick = { showSettings = true }) {
                            Icon(Icons.Filled.Settings, contentDescription = "تنظیمات")
                        }
                    },
                )
                // indexOfFirst gives -1 on routes outside the tab list, such as detail, guide or
                // support. Example: on the support page selected is -1. The indicator is then
                // drawn under the first tab through coerceAtLeast(0), yet no Tab receives selected
                // = true, so every tab shows its outlined icon.
                val selected = topTabs.indexOfFirst { it.route == currentRoute }
                ScrollableTabRow(selectedTabIndex = selected.coerceAtLeast(0), edgePadding = 0.dp) {
                    topTabs.forEachIndexed { index, tab ->
                        Tab(
                            selected = index == selected,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // popUpTo DASHBOARD, not inclusive, removes everything above
                                    // the dashboard before the tab is pushed, so back from any tab
                                    // returns to the dashboard instead of walking through earlier
                                    // tabs. launchSingleTop keeps a second copy off the stack when
                                    // the tab is already on top.
                                    popUpTo(Routes.DASHBOARD)
                                    launchSingleTop = true
                                }
                            },
                            text = { Text(stringResource(tab.labelRes)) },
                            icon = { Icon(if (index == selected) tab.selectedIcon else tab.unselectedIcon, contentDescription = null) },
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (currentRoute == Routes.DASHBOARD || currentRoute == Routes.REGISTRY) {
                // Dashboard and registry share the add-motor button; without technical write
                // access it opens the paywall instead of navigating to the editor with default
                // arguments.
                ExtendedFloatingActionButton(
                    onClick = {
                        if (entitlement.canAccessTechnicalWrite) navController.navigate(Routes.editor()) else paywallReason = blockedReason
                    },
                    icon = ComposableSingletonsMainActivity.addMotorIcon,
                    text = ComposableSingletonsMainActivity.addMotorText,
                )
            }
            if (currentRoute == Routes.FINANCE) {
                // The invoice button stays on the finance tab and only asks the finance view model
                // for a blank invoice; no entitlement check is made at this point.
                ExtendedFloatingActionButton(
                    onClick = { financeViewModel.prepareBlankInvoice() },
                    icon = ComposableSingletonsMainActivity.addInvoiceIcon,
                    text = ComposableSingletonsMainActivity.addInvoiceText,
                )
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = Routes.DASHBOARD, modifier = Modifier.padding(padding)) {
            composable(Routes.DASHBOARD) {
                DashboardScreen(
                    mainViewModel,
                    onOpenMotorDetail = { navController.navigate(Routes.detail(it)) },
                    canAccessTechnicalWrite = entitlement.canAccessTechnicalWrite,
                    onRequireSubscription = { paywallReason = blockedReason },
                )
            }
            composable(Routes.REGISTRY) {
                RegistryScreen(
                    mainViewModel,
                    onOpenMotorDetail = { navController.navigate(Routes.detail(it)) },
                    canAccessTechnicalWrite = entitlement.canAccessTechnicalWrite,
                    onRequireSubscription = { paywallReason = blockedReason },
                )
            }
            composable(Routes.FINANCE) {
                // Collected inside the destination, so the motor list is only followed while the
                // finance tab is composed; any state other than UiState.Success passes an empty
                // list.
                val motorsState by mainViewModel.motorsState.collectAsStateWithLifecycle()
                FinanceScreen(
                    viewModel = financeViewModel,
                    motors = (motorsState as? UiState.Success)?.data.orEmpty(),
                    canAccessFinanceWrite = entitlement.canAccessFinanceWrite,
                    canAccessTechnicalWrite = entitlement.canAccessTechnicalWrite,
                    isSuspended = entitlement.isSuspended,
                    statusReason = entitlement.statusReason,
                    // An expired or suspended account is told so; an active plan without finance needs PRO.
                    onRequireFinanceUpgrade = {
                        paywallReason = if (entitlement.canAccessTechnicalWrite) PaywallReason.FINANCE_REQUIRES_PRO else blockedReason
                    },
                    onRequireSubscription = { paywallReason = blockedReason },
                )
            }
            composable(Routes.DIAGRAMS) {
                // collectAsState follows the diagram state without regard to the lifecycle, for as
                // long as this destination is composed.
                val diagramState by toolsViewModel.diagramState.collectAsState()
                DiagramsScreen(state = diagramState, viewModel = toolsViewModel)
            }
            composable(Routes.GUIDE) {
                // Guide links navigate without popUpTo, so a tab opened from the guide is pushed
                // on top of it, and back returns to the guide.
                GuideScreen(
                    onBack = { navController.popBackStack() },
                    onOpenSupport = { navController.navigate(Routes.SUPPORT) },
                    onNavigate = { destination ->
                        navController.navigate(
                            when (destination) {
                                // The when is used as a value and has no else branch, so it must
                                // name every GuideDestination; adding a destination fails to
                                // compile until it gets a route here.
                                GuideDestination.REGISTRY -> Routes.REGISTRY
                                GuideDestination.DIAGRAMS -> Routes.DIAGRAMS
                                GuideDestination.ENGINEERING -> Routes.ENGINEERING
                                GuideDestination.FINANCE -> Routes.FINANCE
                                GuideDestination.SUBSCRIPTION -> Routes.SUBSCRIPTION
                                GuideDestination.SUPPORT -> Routes.SUPPORT
                            }
                        )
                    },
                    guideVideos = salesConfig.guideVideos,
                )
            }
            composable(Routes.ENGINEERING) {
                val toolsState by toolsViewModel.uiState.collectAsState()
                // rememberSaveable keeps the chosen sub-tab across configuration changes and while
                // this entry stays on the back stack. Switching to another tab pops the entry
                // through popUpTo, so coming back starts again on CALCULATORS.
                var subTab by rememberSaveable { mutableStateOf(EngineeringHubSubTab.CALCULATORS) }
                EngineeringHubScreen(
                    activeSubTab = subTab,
                    onSelectSubTab = { subTab = it },
                    toolsState = toolsState,
                    toolsViewModel = toolsViewModel,
                    isAccessBlocked = !entitlement.canAccessTechnicalWrite,
                    isSuspended = entitlement.isSuspended,
                    statusReason = entitlement.statusReason,
                    onOpenSubscription = { navController.navigate(Routes.SUBSCRIPTION) },
                    onOpenSupport = { navController.navigate(Routes.SUPPORT) },
                )
            }
            composable(Routes.SUBSCRIPTION) {
                // The update page is pushed on top of the subscription page through its own
                // callback.
                SubscriptionScreen(commercialViewModel, onOpenAppUpdate = { navController.navigate(Routes.APP_UPDATE) })
            }
            composable(Routes.APP_UPDATE) { AppUpdateScreen(salesConfig) }
            composable(Routes.SUPPORT) {
                SupportScreen(
                    commercialViewModel,
                    onBack = { navController.popBackStack() },
                    onOpenSubscription = { navController.navigate(Routes.SUBSCRIPTION) },
                )
            }
            composable(Routes.ADMIN_SALES) {
                // The screen shows only its lock to a non-admin; the view model's admin actions check again.
                val vm = commercialViewModel
                // These admin flows are collected only while this route is composed, while isAdmin
                // is passed as a plain value rather than a flow.
                val paymentRequests by vm.adminPaymentRequests.collectAsStateWithLifecycle()
                val activationCodes by vm.adminActivationCodes.collectAsStateWithLifecycle()
                val supportTickets by vm.adminTickets.collectAsStateWithLifecycle()
                val userDirectory by vm.userDirectory.collectAsStateWithLifecycle()
                val lastGeneratedCode by vm.lastGeneratedCode.collectAsStateWithLifecycle()
                val isBusy by vm.isBusy.collectAsStateWithLifecycle()
                val adminLoadError by vm.adminLoadError.collectAsStateWithLifecycle()
                val configSaveCount by vm.configSaveCount.collectAsStateWithLifecycle()
                val selectedUserMessages by vm.selectedUserMessages.collectAsStateWithLifecycle()
                AdminSalesScreen(
                    isAdmin = vm.isAdmin,
                    salesConfig = salesConfig,
                    paymentRequests = paymentRequests,
                    activationCodes = activationCodes,
                    supportTickets = supportTickets,
                    userDirectory = userDirectory,
                    lastGeneratedCode = lastGeneratedCode,
                    isBusy = isBusy,
                    onBack = { navController.popBackStack() },
                    onApprovePayment = vm::approvePaymentRequest,
                    onRejectPayment = vm::rejectPaymentRequest,
                    onDirectActivateUser = vm::directActivateUser,
                    onSuspendUser = vm::suspendUserSubscription,
                    onCreateActivationCode = vm::createActivationCode,
                    onDeleteUnusedCode = vm::deleteUnredeemedCode,
                    onReplyTicket = vm::replySupportTicket,
                    onSaveSalesConfig = vm::saveSalesConfig,
                    onFeedback = vm::showFeedback,
                    adminLoadError = adminLoadError,
                    onRefreshAdmin = { vm.refreshAdminData(showFeedbackOnResult = true) },
                    configSaveCount = configSaveCount,
                    selectedUserMessages = selectedUserMessages,
                    onLoadUserMessages = vm::loadDirectMessagesForAdminUser,
                    onSendDirectMessage = vm::sendDirectMessageToUser,
                )
            }
            // motorId is declared as a string argument, and a missing one reaches the detail
            // screen as an empty id. The diagram and invoice actions first preload the motor into
            // the shared tools or finance view model and then navigate, so the target screen finds
            // the data on its first composition.
            composable(Routes.DETAIL, arguments = listOf(navArgument("motorId") { type = NavType.StringType })) { entry ->
                MotorDetailScreen(
                    motorId = entry.arguments?.getString("motorId").orEmpty(),
                    viewModel = mainViewModel,
                    prefs = prefs,
                    onEdit = { navController.navigate(Routes.editor(motorId = it)) },
                    onDuplicate = { id, category -> navController.navigate(Routes.editor(category = category, duplicateId = id)) },
                    onDeleted = { navController.popBackStack() },
                    onOpenDiagram = { toolsViewModel.preloadDiagramFromMotor(it); navController.navigate(Routes.DIAGRAMS) },
                    onMakeInvoice = { financeViewModel.prepareInvoiceFromMotor(it); navController.navigate(Routes.FINANCE) },
                    canAccessTechnicalWrite = entitlement.canAccessTechnicalWrite,
                    onRequireSubscription = { paywallReason = blockedReason },
                )
            }
            // All three editor arguments default to an empty string, so an editor route may leave
            // any of them out; onSaved treats an empty motorId as a new or duplicated record.
            composable(
                Routes.EDITOR,
                arguments = listOf("motorId", "category", "duplicateId").map { name ->
                    navArgument(name) { type = NavType.StringType; defaultValue = "" }
                },
            ) { entry ->
                val motorId = entry.arguments?.getString("motorId").orEmpty()
                // Example: editing motor A pops the editor back to A's detail. Adding from the
                // registry pops back to the registry and then pushes the new record's detail, so
                // back from it lands on the registry. onDeductWire passes the conductor, the main
                // and auxiliary wire specs and their gram weights from its argument to the finance
                // view model.
                MotorEditorScreen(
                    viewModel = mainViewModel,
                    motorId = motorId,
                    category = MotorCategory.fromKey(entry.arguments?.getString("category")),
                    duplicateId = entry.arguments?.getString("duplicateId").orEmpty(),
                    onSaved = { id ->
                        // An edit goes back to its detail; a new or duplicated record opens its own.
                        navController.popBackStack()
                        if (motorId.isBlank()) navController.navigate(Routes.detail(id))
                    },
                    canAccessTechnicalWrite = entitlement.canAccessTechnicalWrite,
                    onRequireSubscription = { paywallReason = blockedReason },
                    onDeductWire = { r ->
                        financeViewModel.deductWireForMotor(r.conductorEnum, r.mainWireSpec, r.mainWeightGrams, r.auxWireSpec, r.auxWeightGrams)
                    },
                )
            }
        }
    }
}

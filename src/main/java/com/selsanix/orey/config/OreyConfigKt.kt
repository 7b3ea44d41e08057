package com.selsanix.orey.config
